"""Stand-in for the school's backend (not the real server): homework, with its data in seed/homework.json.

- The homework of a class (GET /api/homework/?school_class_id=<id>; JSONUtil.getNewGroupedHomeworkList):
  for the staff of its school, the corporate manager of its trust and the guardians of its students
  (read_status: whether their child has read it); others get 403. {"data": {"homework": [[day,
  [homework, ...]], ...]}}, grouped by the day it was written (dd-MMM-yyyy), newest first; a deleted
  homework stays listed with "status": "Deleted".
- Writing (POST /api/homework/: school_class_id, subject_id, title, description, reference,
  submission_date yyyy-MM-dd, added_by_id): a teacher for a subject taught in the class, the school's
  other staff for any subject of the class, except the view-only types (Manager) and supporting staff.
  A homework without title or description is refused (422).
- Deleting (DELETE /api/homework/<id>): its writer only (otherwise "status": "failure", as the app reads it).
- A guardian's read mark for a child (studentHomework/homeworkId/<id>/studentId/<id>).
- The unread count of the homework tab (dailyCare): the selected child's unread homework.
The subjects that the writer chooses from are the class-test subjects (subjects/userRoleId/..., routes/exams.py).
Seed homework is dated relative to the day the stand-in answers (daysAgo, time, submitInDays).
"""
import datetime

from standin import UNREAD_COUNTERS, api, find, new_id, route, rows, state

TIME_FORMAT = '%Y-%m-%d %H:%M:%S'
VIEW_ONLY_TYPES = ('Manager', 'SupportingStaff')


def fail(message, status=422):
    return status, {'status': 'failure', 'message': message, 'error': {'errorMessage': message}}


def prepared(homework):
    """The homework with its dates; a seed homework's relative days are fixed on first use."""
    if 'createdOn' not in homework:
        today = datetime.date.today()
        written = today - datetime.timedelta(days=homework.pop('daysAgo', 0))
        homework['createdOn'] = written.isoformat() + ' ' + homework.pop('time', '08:00') + ':00'
        submit_in = homework.pop('submitInDays', None)
        homework['submissionDate'] = (today + datetime.timedelta(days=submit_in)).isoformat() if submit_in is not None else None
    return homework


def homework_of_class(class_id):
    return [prepared(h) for h in rows('homework', classId=class_id)]


def user_name(user_role_id):
    role = find('userRoles', id=user_role_id)
    user = find('users', id=role['userId']) if role else None
    return user['name'] if user else ''


def employee_of(role):
    return find('employees', id=role.get('employeeId')) if role['role'] == 'Employee' else None


def children_in(role, school_class):
    return [s for s in rows('students', classId=school_class['id']) if role['id'] in s['guardianRoleIds']]


def may_see(role, school_class):
    if role['role'] == 'Employee':
        return employee_of(role)['schoolId'] == school_class['schoolId']
    if role['role'] == 'Guardian':
        return bool(children_in(role, school_class))
    school = find('schools', id=school_class['schoolId'])
    return role['role'] == 'CorporateManager' and school['corporateId'] == role.get('corporateId')


def refusal_to_write(role, school_class, subject_id):
    """Why the user role may not write homework of the subject for the class, or None."""
    employee = employee_of(role) if role['role'] == 'Employee' else None
    if employee is None or employee['schoolId'] != school_class['schoolId']:
        return 'This class is not of your school.'
    if employee['type'] in VIEW_ONLY_TYPES:
        return 'You may not write homework.'
    subject = next((s for s in school_class['subjects'] if s['subjectId'] == subject_id), None)
    if subject is None:
        return 'This subject is not taught in the class.'
    if employee['type'] == 'Teacher' and subject.get('teacherId') != employee['id']:
        return 'You do not teach this subject in the class.'
    return None


def is_read(homework, student):
    return find('homeworkReads', homeworkId=homework['id'], studentId=student['id']) is not None


def attachment_entry(attachment):
    return {'type': attachment['type'], 'real_name': attachment['realName'], 'url': attachment['url'],
            'compressed_url': attachment['url'], 'unique_name': attachment['realName'],
            'checksum': '', 'mime_type': attachment['mimeType']}


def homework_entry(homework, role, school_class):
    subject = find('subjects', id=homework['subjectId'])
    entry = {'id': homework['id'], 'title': homework['title'], 'description': homework['description'],
             'reference': homework['reference'], 'from': user_name(homework['addedById']),
             'subject': subject['name'] if subject else '', 'created_on': homework['createdOn'][:10],
             'submission_date': homework['submissionDate'],
             'time': datetime.datetime.strptime(homework['createdOn'], TIME_FORMAT).strftime('%I:%M %p'),
             'status': homework['status'], 'to_details': school_class['name'], 'added_by_id': homework['addedById'],
             'attachments': [attachment_entry(a) for a in homework['attachments']]}
    if role['role'] == 'Guardian':
        entry['read_status'] = 'Read' if all(is_read(homework, s) for s in children_in(role, school_class)) else 'Unread'
    return entry


@route('GET', r'/api/homework')
def class_homework(req):
    school_class = find('classes', id=int(req.param('school_class_id') or 0))
    if school_class is None or not may_see(req.user, school_class):
        return fail('You are not authorised to see the homework of this class.', 403)
    groups = []
    for homework in sorted(homework_of_class(school_class['id']), key=lambda h: (h['createdOn'], h['id']), reverse=True):
        day = datetime.date.fromisoformat(homework['createdOn'][:10]).strftime('%d-%b-%Y')
        if not groups or groups[-1][0] != day:
            groups.append([day, []])
        groups[-1][1].append(homework_entry(homework, req.user, school_class))
    return {'status': 'success', 'data': {'homework': groups}}


@route('POST', r'/api/homework')
def write_homework(req):
    title, description = (req.param('title') or '').strip(), (req.param('description') or '').strip()
    if not title or not description:
        return fail('A homework needs a title and a description.')
    school_class = find('classes', id=int(req.param('school_class_id') or 0))
    subject_id = int(req.param('subject_id') or 0)
    refusal = refusal_to_write(req.user, school_class, subject_id) if school_class else 'There is no such class.'
    if refusal:
        return fail(refusal, 403)
    submission_date = req.param('submission_date') or None
    if submission_date:
        try:
            datetime.date.fromisoformat(submission_date)
        except ValueError:
            return fail('The submission date is not a date (yyyy-MM-dd).')
    homework = {'id': new_id(), 'classId': school_class['id'], 'subjectId': subject_id, 'title': title,
                'description': description, 'reference': req.param('reference') or '',
                'createdOn': datetime.datetime.now().replace(microsecond=0).strftime(TIME_FORMAT),
                'submissionDate': submission_date, 'addedById': req.user['id'], 'attachments': [], 'status': 'Active'}
    state.setdefault('homework', []).append(homework)
    return 201, {'status': 'success', 'message': 'The homework was sent.', 'data': {'homework': {'id': homework['id']}}}


@route('DELETE', r'/api/homework/(?P<id>\d+)')
def delete_homework(req):
    homework = find('homework', id=int(req.groups['id']))
    if homework is None or homework['status'] == 'Deleted':
        return {'status': 'failure', 'message': 'This homework does not exist.'}
    if homework['addedById'] != req.user['id']:
        return {'status': 'failure', 'message': 'Only the teacher who wrote it can delete this homework.'}
    homework['status'] = 'Deleted'
    return {'status': 'success', 'message': 'The homework was deleted.'}


@route('GET', api('studentHomework'))
def mark_read(req):
    homework = find('homework', id=int(req.param('homeworkId') or 0))
    student = find('students', id=int(req.param('studentId') or 0))
    if (homework is None or student is None or req.user['id'] not in student['guardianRoleIds']
            or student['classId'] != homework['classId']):
        return fail('This homework is not your child\'s.', 404)
    if not is_read(homework, student):
        state.setdefault('homeworkReads', []).append({'homeworkId': homework['id'], 'studentId': student['id']})
    return {'status': 'success', 'message': 'Read'}


def unread_homework(user_role_id, student_id):
    """The selected child's homework that the child has not read (0 for anyone but its guardian)."""
    student = find('students', id=student_id)
    if student is None or user_role_id not in student['guardianRoleIds']:
        return 0
    return sum(1 for h in homework_of_class(student['classId']) if h['status'] != 'Deleted' and not is_read(h, student))


UNREAD_COUNTERS['dailyCare'] = unread_homework

"""Stand-in for the school's backend (not the real server): exams, class tests and their marks (class test
listing, class test and exam mark entry), seeded from seed/exams.json.

Tables (what Results reads too):
- exams: an exam (evaluation activity) of a school: id, schoolId, name, freeze; the one named "Class Test"
  leads mark entry to the class tests.
- examSubjects: an exam of one subject in one class: id, examId, classId, subjectId, maxMark (TE),
  ceMaxMark, ceEnabled, date (yyyy-MM-dd), status (Draft / Edit / Active / Published), draftOwner (user
  role id), addedById.
- marks: a student's mark of an exam subject: examSubjectId, studentId, mark and ceMark (text: a number,
  "AB", "NA" or "" when none), lastUpdatedById.
- classTests: a class test of one class: id, classId, subjectId (or null for a free title), name,
  maxMark, date (yyyy-MM-dd), time, topic (the form link of an online test), examType ("Class Test" /
  "Online Test"), onlineFormUrl, startTime, endTime, addedById.
- classTestMarks: a student's mark of a class test: classTestId, studentId, mark (text as above).
Ids of exam subjects and class tests never collide, so the mark entry endpoints, which take either as an
"evaluationActivitySubject", find which one is meant by its id.
"""
import datetime
import re

from standin import api, find, new_id, route, rows, state


def failure(message, status=400):
    return status, {'status': 'failure', 'message': message}


def to_int(value, default=None):
    try:
        return int(str(value).strip())
    except (TypeError, ValueError):
        return default


def user_name(user_role_id):
    """The name of the user of a user role, or ""."""
    role = find('userRoles', id=user_role_id)
    user = find('users', id=role['userId']) if role else None
    return user['name'] if user else ''


def class_students(class_id):
    return sorted(rows('students', classId=class_id), key=lambda s: to_int(s['rollNo'], 0))


def taught_subject_ids(user_role, school_class):
    """The subjects of a class that a teacher teaches there; every subject of the class for the others
    (and for a teacher who teaches none of them, such as its class teacher)."""
    subject_ids = [s['subjectId'] for s in school_class['subjects']]
    employee = find('employees', id=user_role.get('employeeId'))
    if employee and employee['type'] == 'Teacher':
        taught = [s['subjectId'] for s in school_class['subjects'] if s.get('teacherId') == employee['id']]
        return taught or subject_ids
    return subject_ids


def parse_date(text):
    """The app's "dd-LLL-yy" (05-Mar-24) or yyyy-MM-dd as yyyy-MM-dd; today when none is given."""
    if not text:
        return datetime.date.today().isoformat()
    for pattern in ('%d-%b-%y', '%Y-%m-%d'):
        try:
            return datetime.datetime.strptime(text.strip(), pattern).date().isoformat()
        except ValueError:
            pass
    return None


def valid_mark(mark, max_mark):
    """A mark is "", AB, NA or a number from 0 to the max mark."""
    if mark is None or mark.strip() == '' or mark.strip().upper() in ('AB', 'NA'):
        return True
    try:
        value = float(mark)
    except ValueError:
        return False
    return 0 <= value <= (max_mark or 0)


# Class tests


def class_test_entry(test, student_id=None):
    """One row of classTestListing; with a student, that student's mark ("" when none)."""
    subject = find('subjects', id=test.get('subjectId'))
    today = datetime.date.today().isoformat()
    upcoming = 'Upcoming' if test['date'] > today else 'Today' if test['date'] == today else 'Completed'
    test_marks = [m for m in rows('classTestMarks', classTestId=test['id']) if m['mark'] != '']
    entry = {'id': test['id'], 'name': test['name'], 'maxMark': test['maxMark'], 'markEntered': bool(test_marks),
             'subject': subject['name'] if subject else '', 'subjectId': subject['id'] if subject else '',
             'date': test['date'], 'time': test.get('time') or '', 'topic': test.get('topic') or '',
             'addedBy': test['addedById'], 'addedByName': user_name(test['addedById']), 'upcoming': upcoming,
             'examType': test.get('examType') or 'Class Test', 'mark': ''}
    if student_id is not None:
        mark = find('classTestMarks', classTestId=test['id'], studentId=student_id)
        entry['mark'] = mark['mark'] if mark else ''
    return entry


@route('GET', api('classTestListing'))
def class_test_listing(req):
    """The class tests of a class (employees) or of a student's class with the student's marks
    (guardians), the latest first."""
    student_id = to_int(req.param('studentId'))
    if student_id is not None:
        student = find('students', id=student_id)
        if student is None:
            return failure('No such student.', 404)
        tests = rows('classTests', classId=student['classId'])
    else:
        tests = rows('classTests', classId=to_int(req.param('schoolClassId')))
    tests = sorted(tests, key=lambda t: (t['date'], t['id']), reverse=True)
    return {'classTestListing': [class_test_entry(t, student_id) for t in tests]}


def class_subjects(req, name_key):
    """The subjects a user may set a test or exam in, for a class: {"subjects": [{id, <name_key>}]}."""
    school_class = find('classes', id=to_int(req.param('schoolClassId')))
    if school_class is None:
        return {'subjects': []}
    return {'subjects': [{'id': s['id'], name_key: s['name']}
                         for s in (find('subjects', id=i) for i in taught_subject_ids(req.user, school_class)) if s]}


@route('GET', api('subjects'))
def class_test_subjects(req):
    """The subjects a user may set a class test in: {"subjects": [{id, subject}]}."""
    return class_subjects(req, 'subject')


def create_class_tests(req, form):
    """Adds a class test to each class named (schoolClassId, or the list schoolClassIdList of an online
    test); answers the first one's id as an object, which MarkEntryActivity reads."""
    class_ids = [to_int(i) for i in str(form('schoolClassIdList') or form('schoolClassId') or '').split(',') if i.strip()]
    subject = find('subjects', id=to_int(form('subjectId')))
    name = (subject['name'] + ' Class Test') if subject else (form('name') or '').strip()
    max_mark = to_int(form('maxMark'))
    date = parse_date(form('date'))
    if not class_ids or None in class_ids or any(find('classes', id=c) is None for c in class_ids):
        return failure('Please select a class.')
    if not name:
        return failure('Please select a subject or enter a title for the class test.')
    if max_mark is None or max_mark <= 0:
        return failure('Please provide a maximum mark.')
    if date is None:
        return failure('The date is not valid.')
    online = form('forOnlineTest') == '1'
    created = []
    for class_id in class_ids:
        test = {'id': new_id(), 'classId': class_id, 'subjectId': subject['id'] if subject else None, 'name': name,
                'maxMark': max_mark, 'date': date, 'time': (form('startTime') or '') if online else '',
                'topic': form('topic') or '', 'examType': form('examType') or ('Online Test' if online else 'Class Test'),
                'onlineFormUrl': form('onlineFormUrl') if online else None,
                'startTime': form('startTime') or '', 'endTime': form('endTime') or '',
                'addedById': to_int(form('addedById'), req.user['id'])}
        state.setdefault('classTests', []).append(test)
        created.append(test)
    return {'status': 'success', 'message': 'Class test added',
            'evaluationActivitySubject': {'id': created[0]['id'], 'name': name, 'maxMark': max_mark, 'date': date}}


@route('DELETE', r'/api/class_test/(?P<id>\d+)')
def delete_class_test(req):
    test = find('classTests', id=int(req.groups['id']))
    if test is None:
        return failure('This class test no longer exists.', 404)
    if test['addedById'] != req.user['id']:
        return {'status': 'failure', 'message': 'You can delete only the class tests you added.'}
    state['classTests'].remove(test)
    state['classTestMarks'] = [m for m in state.get('classTestMarks', []) if m['classTestId'] != test['id']]
    return {'status': 'success', 'message': 'Class test deleted'}


@route('GET', api('classTestMarkList'))
def class_test_mark_list(req):
    """The students of a class test's class with their marks, an object keyed by student id."""
    test = find('classTests', id=to_int(req.param('id')))
    if test is None:
        return failure('No such class test.', 404)
    marks = {}
    for student in class_students(test['classId']):
        mark = find('classTestMarks', classTestId=test['id'], studentId=student['id'])
        marks[str(student['id'])] = {'id': student['id'], 'name': student['name'], 'sex': student.get('gender', ''),
                                     'mark': mark['mark'] if mark else ''}
    return {'classTestMarkList': marks}


# Exams


def exam_subject_details(subject):
    """examDetails of studentEvaluationSubjectList: the exam subject, whether marks are in, its status and
    the message that goes with the status."""
    entered = [m for m in rows('marks', examSubjectId=subject['id'])]
    owner = user_name(subject.get('draftOwner')) if subject.get('draftOwner') else ''
    messages = {'Draft': '%s is entering the marks for this subject.' % (owner or 'A teacher'),
                'Edit': 'The marks of this subject are open for editing.',
                'Active': 'The marks of this subject are submitted. They can be published now.',
                'Published': 'The marks of this subject are published.'}
    return {'id': subject['id'], 'maxMark': subject['maxMark'], 'ceMaxMark': subject.get('ceMaxMark'),
            'ceEnabled': bool(subject.get('ceEnabled')),
            'markEntered': any(m.get('mark') for m in entered),
            'ceMarkEntered': any(m.get('ceMark') for m in entered),
            'date': subject['date'], 'status': subject['status'], 'draftOwner': subject.get('draftOwner'),
            'statusMsg': messages.get(subject['status'], '')}


def evaluation_subject_entry(subject):
    """One entry of the evaluationActivitySubject list that creating or updating answers."""
    if 'examId' in subject:
        exam, item = find('exams', id=subject['examId']), find('subjects', id=subject['subjectId'])
        return {'id': subject['id'], 'maxMark': subject['maxMark'], 'ceMaxMark': subject.get('ceMaxMark'),
                'name': '%s %s' % (exam['name'], item['name']), 'date': subject['date'], 'status': subject['status']}
    return {'id': subject['id'], 'maxMark': subject['maxMark'], 'ceMaxMark': None, 'name': subject['name'],
            'date': subject['date']}


@route('GET', api('evaluationActivity'))
def exam_list(req):
    """The exams of a class's school for mark entry, and whether they are frozen."""
    school_class = find('classes', id=to_int(req.param('schoolClassId')))
    exams = rows('exams', schoolId=school_class['schoolId']) if school_class else []
    return {'evaluationActivity': [{'id': e['id'], 'name': e['name']} for e in exams],
            'freeze': any(e.get('freeze') for e in exams)}


@route('GET', api('classSubject'))
def exam_class_subjects(req):
    """The subjects a user may add an exam in: {"subjects": [{id, name}]}."""
    return class_subjects(req, 'name')


@route('GET', r'/api/evaluation')
def exam_subjects_added(req):
    """The subjects of an exam already added for a class (that the employee teaches there)."""
    school_class = find('classes', id=to_int(req.param('class_id')))
    employee = find('employees', id=to_int(req.param('employee_id')))
    if school_class is None:
        return {'status': 'success', 'data': {'subject_list': []}}
    role = find('userRoles', id=employee['userRoleId']) if employee else req.user
    allowed = taught_subject_ids(role, school_class)
    added = [s['subjectId'] for s in rows('examSubjects', examId=to_int(req.param('exam_id')), classId=school_class['id'])]
    return {'status': 'success', 'data': {'subject_list': [
        {'id': s['id'], 'name': s['name']} for s in state['subjects'] if s['id'] in added and s['id'] in allowed]}}


@route('GET', api('studentEvaluationSubjectList'))
def student_evaluation_subject_list(req):
    """The exam subject of a class, exam and subject (examDetails: a message when it is not added yet)
    and the class's students with their marks, an object keyed by student id."""
    class_id = to_int(req.param('schoolClassId'))
    subject = find('examSubjects', classId=class_id, examId=to_int(req.param('evaluationActivityId')),
                   subjectId=to_int(req.param('subjectId')))
    students = {}
    for student in class_students(class_id):
        mark = find('marks', examSubjectId=subject['id'], studentId=student['id']) if subject else None
        students[str(student['id'])] = {'studentName': student['name'], 'mark': mark['mark'] if mark else '',
                                        'ceMark': (mark.get('ceMark') or '') if mark else '',
                                        'rollNo': student['rollNo'], 'gender': student.get('gender', '')}
    details = exam_subject_details(subject) if subject else 'The exam is not added for this subject.'
    return {'studentEvaluationSubjectList': {'examDetails': details, 'studentList': students}}


def create_exam_subject(req, form):
    """Adds the exam of a subject in a class, as a draft of the user who adds it; answers the list shape
    that JSONUtil.getEvaluationActivitySubjectFromResponse reads."""
    exam, class_id, subject_id = find('exams', id=to_int(form('evaluationActivityId'))), to_int(form('schoolClassId')), to_int(form('subjectId'))
    if exam is None or find('classes', id=class_id) is None or find('subjects', id=subject_id) is None:
        return failure('Please choose a class, an exam and a subject.')
    if find('examSubjects', examId=exam['id'], classId=class_id, subjectId=subject_id):
        return failure('The exam is already added for this subject.', 409)
    if exam.get('freeze'):
        return failure('The exam is frozen.', 403)
    ce_enabled = form('ceEnabled') == '1'
    max_mark, ce_max_mark = to_int(form('maxMark')), to_int(form('ceMaxMark')) if ce_enabled else None
    if (max_mark is None or max_mark <= 0) and not (ce_enabled and ce_max_mark and ce_max_mark > 0):
        return failure('Please enter a max mark.')
    added_by = to_int(form('addedById'), req.user['id'])
    subject = {'id': new_id(), 'examId': exam['id'], 'classId': class_id, 'subjectId': subject_id,
               'maxMark': max_mark or 0, 'ceMaxMark': ce_max_mark, 'ceEnabled': ce_enabled,
               'date': datetime.date.today().isoformat(), 'status': 'Draft', 'draftOwner': added_by, 'addedById': added_by}
    state.setdefault('examSubjects', []).append(subject)
    return {'status': 'success', 'evaluationActivitySubject': [evaluation_subject_entry(subject)]}


@route('POST', api('evaluationActivitySubject'))
def add_evaluation_subject(req):
    """A class test (forClassTest=1: ClassTestListing, CreateClassTest, MarkEntryActivity) or the exam of a
    subject (MarkEntryActivity)."""
    def form(key):
        return req.param('EvaluationActivitySubject[%s]' % key)
    return create_class_tests(req, form) if form('forClassTest') == '1' else create_exam_subject(req, form)


@route('PUT', api('evaluationActivitySubject'))
def update_evaluation_subjects(req):
    """Sets the max marks and/or the status of exam subjects (a class test: its max mark). Draft makes the
    user its draft owner, Edit releases it for others, Active submits the marks, Published publishes them."""
    def form(key):
        return req.param('EvaluationActivitySubject[%s]' % key)
    ids = [to_int(i) for i in str(form('evaluationActivitySubjectIdList') or '').split(',') if i.strip()]
    subjects = [find('examSubjects', id=i) or find('classTests', id=i) for i in ids]
    if not subjects or None in subjects:
        return failure('No such exam.', 404)
    status, user_role_id = form('status'), to_int(form('userRoleId'), req.user['id'])
    if status is not None and status not in ('Draft', 'Edit', 'Active', 'Published'):
        return failure('Unknown status ' + status)
    for key in ('maxMark', 'ceMaxMark'):
        if form(key) is not None and (to_int(form(key)) is None or to_int(form(key)) <= 0):
            return failure('Invalid maximum marks entered')
    for subject in subjects:
        if form('maxMark') is not None:
            subject['maxMark'] = to_int(form('maxMark'))
        if 'examId' not in subject:
            continue
        if form('ceMaxMark') is not None:
            subject['ceMaxMark'] = to_int(form('ceMaxMark'))
        if form('ceEnabled') is not None:
            subject['ceEnabled'] = form('ceEnabled') == '1'
        if status is not None:
            subject['status'] = status
            subject['draftOwner'] = user_role_id if status == 'Draft' else None
    return {'status': 'success', 'evaluationActivitySubject': [evaluation_subject_entry(s) for s in subjects]}


@route('POST', api('studentAcademicEvaluationV1'))
def save_marks(req):
    """Saves the marks posted as StudentAcademicEvaluationV1[k][field] for exam subjects or class tests;
    answers the saved rows. A mark above the max mark refuses the whole request."""
    entries = {}
    for key, value in req.form.items():
        match = re.fullmatch(r'StudentAcademicEvaluationV1\[(\d+)\]\[(\w+)\]', key)
        if match:
            entries.setdefault(int(match.group(1)), {})[match.group(2)] = value
    saved = []
    for _, entry in sorted(entries.items()):
        target_id, student = to_int(entry.get('evaluationActivitySubjectId')), find('students', id=to_int(entry.get('studentId')))
        exam_subject, test = find('examSubjects', id=target_id), find('classTests', id=target_id)
        if student is None or (exam_subject or test) is None:
            return failure('No such student or exam.', 404)
        if exam_subject and exam_subject['status'] in ('Active', 'Published'):
            return failure('The marks of this subject are already submitted.', 403)
        max_mark = (exam_subject or test)['maxMark']
        if not valid_mark(entry.get('mark'), max_mark) or (
                exam_subject and not valid_mark(entry.get('ceMark'), exam_subject.get('ceMaxMark'))):
            return failure('The mark of %s is not valid.' % student['name'], 422)
        saved.append((exam_subject, test, student, entry))
    if not saved:
        return failure('No marks to save.')
    answer = []
    for exam_subject, test, student, entry in saved:
        if exam_subject:
            mark = find('marks', examSubjectId=exam_subject['id'], studentId=student['id'])
            if mark is None:
                mark = {'examSubjectId': exam_subject['id'], 'studentId': student['id'], 'mark': '', 'ceMark': ''}
                state.setdefault('marks', []).append(mark)
            for key in ('mark', 'ceMark'):
                if key in entry:
                    mark[key] = entry[key].strip()
            mark['lastUpdatedById'] = to_int(entry.get('lastUpdatedById'), req.user['id'])
        else:
            mark = find('classTestMarks', classTestId=test['id'], studentId=student['id'])
            if mark is None:
                mark = {'classTestId': test['id'], 'studentId': student['id'], 'mark': ''}
                state.setdefault('classTestMarks', []).append(mark)
            mark['mark'] = (entry.get('mark') or '').strip()
        answer.append({'studentId': student['id'], 'studentName': student['name'], 'mark': mark['mark'],
                       'ceMark': mark.get('ceMark', '')})
    return {'status': 'success', 'studentAcademicEvaluation': answer}

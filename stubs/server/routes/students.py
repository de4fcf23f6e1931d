"""Stand-in for the school's backend (not the real server): the students' area, with its data in
seed/students.json.

- Students of a class and one student's full record with the leave history (the employee's student
  profiles; the attendance screen opens the same record).
- Leave: a student's leave and absence history, the reasons, and the guardian's request for one or
  more days (dateList of dd-MM-yyyy dates; "StudentLeaveRecord[...]" form, a reason, and a description
  where the school makes it mandatory): an absence "Not Submitted" becomes "Submitted and Absent", any
  other day is recorded "Submitted". The history answers its dates as dd-MMM-yy, which the leave form
  reads back from a row. The absences themselves come from the class teacher's attendance
  (routes/attendance.py, the same studentLeaves rows).
- Promotion: the students of a class with their result, and the results a teacher publishes
  (Passed, Failed or " " for none). Moving the students to their next class is the administrator's
  step after this (addedByAdmin), which the app does not take.
- Timetable: a class's week (subject and teacher per period), an employee's week (the periods taught,
  free hours with id null), the school's staff and classes to choose from, a period's details, and the
  exam timetable of a class or a student.
- Arrival and pick-up records of a student.
Dates in the seed are relative (daysAgo / daysAhead) and become dates of the day the stand-in answers.
"""
import datetime

from standin import api, find, new_id, route, rows, state

DAYS = ['Monday', 'Tuesday', 'Wednesday', 'Thursday', 'Friday']
MANAGING_TYPES = ('Principal', 'Coordinator', 'SchoolAdministrator', 'Manager')


def fail(message, status=403):
    return status, {'status': 'failure', 'message': message, 'error': {'errorMessage': message}}


def dated(row):
    """The row's date (a datetime.date); a seed row's relative date is fixed on first use."""
    if 'date' not in row:
        today = datetime.date.today()
        row['date'] = (today - datetime.timedelta(days=row.pop('daysAgo', 0))
                       + datetime.timedelta(days=row.pop('daysAhead', 0))).isoformat()
    return datetime.date.fromisoformat(row['date'])


def employee_of(user):
    return find('employees', id=user.get('employeeId')) if user and user['role'] == 'Employee' else None


def can_see_school(user, school_id):
    """An employee of the school, or the corporate manager of its trust."""
    employee = employee_of(user)
    if employee:
        return employee['schoolId'] == school_id
    if user and user['role'] == 'CorporateManager':
        school = find('schools', id=school_id)
        return school is not None and school['corporateId'] == user['corporateId']
    return False


def can_see_student(user, student):
    if user['role'] == 'Guardian':
        return user['id'] in student['guardianRoleIds']
    return can_see_school(user, find('classes', id=student['classId'])['schoolId'])


def school_class_or_fail(req, key='classId'):
    school_class = find('classes', id=int(req.groups[key]))
    if school_class is None:
        return None, fail('No such class.', 404)
    if not can_see_school(req.user, school_class['schoolId']):
        return None, fail('This class is not of your school.')
    return school_class, None


def guardian_address(student):
    for role_id in student['guardianRoleIds']:
        user = find('users', id=find('userRoles', id=role_id)['userId'])
        if user:
            return user['address']
    return ''


def list_entry(student):
    """A student in the shape of getStudentsOfClass."""
    return {'id': student['id'], 'name': student['name'], 'profilePic': student.get('profilePic', ''),
            'compressedProfilePic': student.get('profilePic', ''), 'mobileNo': student['mobileNo'],
            'admissionNo': student['admnNo'], 'rollNo': student['rollNo']}


def leaves_of(student_id):
    """The student's leave records, latest first."""
    return sorted(rows('studentLeaves', studentId=student_id), key=dated, reverse=True)


def shown_date(row):
    return dated(row).strftime('%d-%b-%y')


@route('GET', r'/index\.php/\w+/student/schoolClassId/(?P<classId>\d+)')
def students_of_class(req):
    school_class, error = school_class_or_fail(req)
    if error:
        return error
    # The list of a class names no fee due ("": none); the screen reads the key on every row.
    return {'studentList': [dict(list_entry(s), dueAmount='') for s in rows('students', classId=school_class['id'])]}


@route('GET', r'/index\.php/\w+/student/detailedView/1/id/(?P<studentId>\d+)')
def student_details(req):
    student = find('students', id=int(req.groups['studentId']))
    if student is None:
        return fail('No such student.', 404)
    if not can_see_student(req.user, student):
        return fail('This student is not of your school.')
    school_class = find('classes', id=student['classId'])
    teacher = find('employees', id=school_class.get('classTeacherId'))
    details = {'id': student['id'], 'name': student['name'], 'className': school_class['name'],
               'classId': school_class['id'], 'classTeacher': teacher['name'] if teacher else '',
               'profilePic': student.get('profilePic', ''), 'compressedProfilePic': student.get('profilePic', ''),
               'dob': student['dob'], 'serialNo': student['rollNo'], 'AdmnNo': student['admnNo'],
               'passportNo': student.get('passportNo', ''), 'transportType': student['transportType'],
               'address': guardian_address(student), 'mobileNo': student['mobileNo'],
               'parentName': student['parentName'], 'delayReport': ''}
    bus = find('buses', id=student.get('busId'))
    if student['transportType'] == 'SchoolBus' and bus:
        details.update({'regNo': bus['regNo'], 'contactNo': bus['contactNo'], 'busId': str(bus['id']), 'busNo': bus['name']})
    leaves = [{'date': shown_date(r), 'reason': r['reason'], 'leaveStatus': r['leaveStatus']} for r in leaves_of(student['id'])]
    return {'studentList': [{'student': details, 'leaves': leaves}]}


# Leave

@route('GET', r'/api/enums/leave_status')
def leave_reasons(req):
    return {'status': 'success', 'data': {'enum': state['leaveReasons']}}


@route('GET', r'/index\.php/\w+/studentLeaveRecord/studentId/(?P<studentId>\d+)')
def student_leaves(req):
    student = find('students', id=int(req.groups['studentId']))
    if student is None:
        return fail('No such student.', 404)
    if not can_see_student(req.user, student):
        return fail('This student is not yours.')
    return {'studentAbsentRecord': [{'date': shown_date(r), 'reason': r['reason'], 'leaveStatus': r['leaveStatus'],
                                     'description': r['description']} for r in leaves_of(student['id'])]}


def leave_failure(message):
    return 400, {'status': 'failure', 'studentLeaveRecord': {'message': message}, 'error': {'errorMessage': message}}


# The guardian's request goes to schoolApi; the teacher's attendance (routes/attendance.py) to eduTrackApi.
@route('POST', r'/index\.php/schoolApi/studentLeaveRecord')
def apply_leave(req):
    try:
        dates = [datetime.datetime.strptime(d.strip(), '%d-%m-%Y').date()
                 for d in req.param('StudentLeaveRecord[dateList]', '').split(',')]
    except ValueError:
        return leave_failure('The dates must be given as dd-MM-yyyy.')
    students = []
    for student_id in str(req.param('StudentLeaveRecord[studentIdList]', '')).split(','):
        student = find('students', id=int(student_id)) if student_id.strip().isdigit() else None
        if student is None or not can_see_student(req.user, student):
            return leave_failure('No such student of yours: ' + student_id)
        students.append(student)
    reason = (req.param('StudentLeaveRecord[reason]') or '').strip()
    description = (req.param('StudentLeaveRecord[description]') or '').strip()
    if not reason:
        return leave_failure('Please choose a reason.')
    for student in students:
        school = find('schools', id=find('classes', id=student['classId'])['schoolId'])
        if school['studentConfig'].get('leave_description') == 'Mandatory' and not description:
            return leave_failure('Please enter a description.')
    for student in students:
        for day in dates:
            row = next((r for r in rows('studentLeaves', studentId=student['id']) if dated(r) == day), None)
            if row is None:
                row = {'id': new_id(), 'studentId': student['id'], 'date': day.isoformat(), 'leaveStatus': 'Submitted'}
                state['studentLeaves'].append(row)
            elif row['leaveStatus'] == 'Not Submitted':
                row['leaveStatus'] = 'Submitted and Absent'
            row.update({'reason': reason, 'description': description, 'addedById': req.user['id']})
    days = len(dates)
    return {'status': 'success', 'studentLeaveRecord': {'message': 'Leave applied for %d day%s' % (days, '' if days == 1 else 's')}}


# Promotion

@route('GET', r'/index\.php/\w+/studentPromotion/schoolClassId/(?P<classId>\d+)')
def promotion_list(req):
    school_class, error = school_class_or_fail(req)
    if error:
        return error
    result = []
    for student in rows('students', classId=school_class['id']):
        promotion = state['promotions'].get(str(student['id']), {})
        entry = list_entry(student)
        entry['result'] = promotion.get('result', '')
        entry['addedByAdmin'] = promotion.get('promotedByAdmin', False)
        result.append(entry)
    return {'studentList': result}


@route('POST', api('studentPromotion'))
def publish_results(req):
    employee = employee_of(req.user)
    results = {}
    for key, value in req.form.items():
        if key.startswith('StudentPromotion[') and key.endswith('][studentId]'):
            index = key[len('StudentPromotion['):-len('][studentId]')]
            results[int(value)] = req.form.get('StudentPromotion[%s][promotionType]' % index, ' ').strip()
    if not results:
        return fail('No results to publish.', 400)
    for student_id, result in results.items():
        student = find('students', id=student_id)
        if student is None or result not in ('Passed', 'Failed', ''):
            return fail('Not a result: %s for %s' % (result, student_id), 400)
        school_class = find('classes', id=student['classId'])
        if employee is None or employee['schoolId'] != school_class['schoolId'] or not (
                school_class.get('classTeacherId') == employee['id'] or employee['type'] in MANAGING_TYPES):
            return fail('Only the class teacher publishes the results of ' + school_class['name'] + '.')
        if state['promotions'].get(str(student_id), {}).get('promotedByAdmin'):
            return fail(student['name'] + ' has been promoted already.')
    for student_id, result in results.items():
        state['promotions'][str(student_id)] = {'result': result, 'promotedById': req.user['id'], 'promotedByAdmin': False}
    return {'status': 'success', 'studentPromotion': {'message': 'Results published for %d students' % len(results)}}


# Timetable

def nick_name(subject_id):
    return state['subjectNickNames'].get(str(subject_id), find('subjects', id=subject_id)['name'])


def teacher_of(school_class, subject_id):
    teacher_id = next((s.get('teacherId') for s in school_class['subjects'] if s['subjectId'] == subject_id), None)
    return find('employees', id=teacher_id)


def period_id(class_id, day_index, period_index):
    return class_id * 100 + day_index * 10 + period_index + 1


def week_of_class(school_class):
    week = {}
    for day_index, day in enumerate(DAYS):
        periods = []
        for period_index, subject_id in enumerate(state['timetable'].get(str(school_class['id']), {}).get(day, [])):
            subject = find('subjects', id=subject_id)
            teacher = teacher_of(school_class, subject_id) if subject else None
            periods.append({'id': period_id(school_class['id'], day_index, period_index) if subject else None,
                            'className': school_class['name'], 'classId': school_class['id'],
                            'subjectName': subject['name'] if subject else '',
                            'subjectNickName': nick_name(subject_id) if subject else '',
                            'substitutionDetails': None, 'teachingFaculty': teacher['name'] if teacher else None})
        if periods:
            week[day] = periods
    return week


@route('GET', r'/index\.php/\w+/schoolClass/(?P<classId>\d+)')
def class_timetable(req):
    school_class = find('classes', id=int(req.groups['classId']))
    if school_class is None:
        return fail('No such class.', 404)
    if req.user['role'] == 'Guardian':
        if not any(req.user['id'] in s['guardianRoleIds'] for s in rows('students', classId=school_class['id'])):
            return fail('This class is not your child\'s.')
    elif not can_see_school(req.user, school_class['schoolId']):
        return fail('This class is not of your school.')
    body = {'id': school_class['id'], 'name': school_class['name'], 'timeTable': week_of_class(school_class)}
    teacher = find('employees', id=school_class.get('classTeacherId'))
    if teacher:
        body['classInCharge'] = {'id': teacher['id'], 'name': teacher['name'], 'mobileNo': teacher['mobileNo'],
                                 'profilePicUrl': teacher.get('profilePic', '')}
    return {'schoolClass': body}


@route('GET', r'/index\.php/\w+/timeTable/employeeId/(?P<employeeId>\d+)')
def employee_timetable(req):
    employee = find('employees', id=int(req.groups['employeeId']))
    if employee is None:
        return fail('No such employee.', 404)
    if not can_see_school(req.user, employee['schoolId']):
        return fail('This employee is not of your school.')
    classes = rows('classes', schoolId=employee['schoolId'])
    periods_a_day = max([len(p) for c in classes for p in state['timetable'].get(str(c['id']), {}).values()] or [0])
    week = {}
    for day_index, day in enumerate(DAYS):
        periods = []
        for period_index in range(periods_a_day):
            taught = None
            for school_class in classes:
                day_subjects = state['timetable'].get(str(school_class['id']), {}).get(day, [])
                subject_id = day_subjects[period_index] if period_index < len(day_subjects) else None
                teacher = teacher_of(school_class, subject_id) if subject_id else None
                if teacher and teacher['id'] == employee['id']:
                    subject = find('subjects', id=subject_id)
                    taught = {'id': period_id(school_class['id'], day_index, period_index), 'classId': str(school_class['id']),
                              'className': school_class['name'], 'subjectName': subject['name'],
                              'subjectNickName': nick_name(subject_id), 'substitutionDetails': None}
            periods.append(taught or {'id': None, 'classId': '', 'className': '', 'subjectName': '',
                                      'subjectNickName': '', 'substitutionDetails': None})
        week[day] = periods
    if not any(p['id'] for day in week.values() for p in day):
        week = {}  # no periods taught: no timetable
    return {'timeTable': week}


@route('GET', r'/index\.php/\w+/employee/schoolId/(?P<schoolId>\d+)/forTimeTable/1')
def timetable_staff(req):
    school_id = int(req.groups['schoolId'])
    if not can_see_school(req.user, school_id):
        return fail('This school is not yours.')
    staff = []
    for employee in rows('employees', schoolId=school_id):
        if employee['type'] == 'SupportingStaff':
            continue
        in_charge = [c['name'] for c in rows('classes', classTeacherId=employee['id'])]
        staff.append({'id': employee['id'], 'name': employee['name'], 'designation': employee['designation'],
                      'classInCharge': ', '.join(in_charge), 'mobileNo': employee['mobileNo'],
                      'profilePicUrl': employee.get('profilePic', '')})
    return {'employeeList': staff}


@route('GET', r'/index\.php/\w+/schoolClass/schoolId/(?P<schoolId>\d+)')
def school_classes(req):
    school_id = int(req.groups['schoolId'])
    if not can_see_school(req.user, school_id):
        return fail('This school is not yours.')
    return {'schoolClass': [{'id': c['id'], 'className': c['name']} for c in rows('classes', schoolId=school_id)]}


@route('GET', r'/index\.php/\w+/timeTableDetails/(?P<periodId>\d+)')
def period_details(req):
    school_class = find('classes', id=int(req.groups['periodId']) // 100)
    if school_class is None or not can_see_school(req.user, school_class['schoolId']):
        return fail('No such period.', 404)
    students = rows('students', classId=school_class['id'])
    today = datetime.date.today()
    absent = [s for s in students if any(dated(r) == today and r['leaveStatus'] != 'Submitted'
                                         for r in rows('studentLeaves', studentId=s['id']))]
    return {'schoolClass': {'schoolClassId': school_class['id'], 'totalNoOfStudent': str(len(students)),
                            'noOfAbsent': str(len(absent)), 'activities': []}}


@route('GET', r'/index\.php/\w+/evaluationActivitySubject/(?P<key>studentId|schoolClassId)/(?P<id>\d+)/forEvaluationActivityTimeTable/1')
def exam_timetable(req):
    if req.groups['key'] == 'studentId':
        student = find('students', id=int(req.groups['id']))
        if student is None or not can_see_student(req.user, student):
            return fail('This student is not yours.')
        class_id = student['classId']
    else:
        school_class, error = school_class_or_fail(req, 'id')
        if error:
            return error
        class_id = school_class['id']
    exams = sorted(rows('examTimetable', classId=class_id), key=dated)
    return {'evaluationActivitySubject': [{'id': e['id'], 'evaluationActivityName': e['name'],
                                           'date': dated(e).strftime('%d-%b-%Y'), 'topic': e['topic']} for e in exams]}


# Arrival and pick-up

@route('GET', r'/api/arrival_pickup/(?P<studentId>\d+)')
def arrival_pickup(req):
    student = find('students', id=int(req.groups['studentId']))
    if student is None:
        return fail('No such student.', 404)
    if not can_see_student(req.user, student):
        return fail('This student is not yours.')
    records = sorted(rows('arrivalPickups', studentId=student['id']), key=dated, reverse=True)
    return {'status': 'success', 'message': [{'arrival_pickup': [
        {'date': dated(r).strftime('%d-%b-%Y'), 'status': r['status'], 'time': r['time']} for r in records]}]}

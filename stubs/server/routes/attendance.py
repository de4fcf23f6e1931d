"""Stand-in for the school's backend (not the real server): class attendance, the principal's overview and
the student alerts, with the data of seed/attendance.json.

- A class's attendance for a day (the teacher's screen, the overview's class popup): the absentees, or
  {"attendanceResult": ...} when the attendance was not taken or nobody is absent. For a day ahead it
  lists the leave the guardians submitted; leaveStatusNotEquals/Submitted leaves those out.
- The students of a class to choose absentees from, each with the class's absence that day and the
  student's beacon (iBeacon UUID-major-minor, which the app hands the beacon library).
- Taking attendance (dateList, studentIdList: the absentees, "" for all present): each absentee gets an
  absence for the day ("Not Submitted", or "Submitted and Absent" over a guardian's leave), a student
  no longer in the list loses it, and the class counts as taken that day.
- The principal's report of a school for a day: per class the absentees of the students, or "Attendance
  not taken".
- A student's alerts for a day (gate and external systems), for the student named in the request.
Absences are the rows of studentLeaves, the leave records of the students' area (routes/students.py),
kept in the same form: a seed row's relative date (daysAgo) becomes its date on first use. Dates come
as dd-MM-yyyy (the alerts: yyyy-MM-dd).
"""
import datetime

from routes.students import can_see_school, can_see_student, dated, fail, school_class_or_fail
from standin import find, new_id, route, rows, state


def parse_day(text, pattern='%d-%m-%Y'):
    try:
        return datetime.datetime.strptime(text.strip(), pattern).date()
    except ValueError:
        return None


def class_and_day(req):
    """The class and the dd-MM-yyyy day of the path, or the failure to answer."""
    school_class, error = school_class_or_fail(req)
    if error:
        return None, None, error
    day = parse_day(req.groups['date'])
    if day is None:
        return None, None, fail('The date must be given as dd-MM-yyyy.', 400)
    return school_class, day, None


def absences(school_class, day):
    """The leave records of the class's students on the day."""
    ids = [s['id'] for s in rows('students', classId=school_class['id'])]
    return [r for r in rows('studentLeaves') if r['studentId'] in ids and dated(r) == day]


def is_absent(row):
    return row['leaveStatus'] != 'Submitted'


def is_taken(school_class, day):
    return (any(dated(r) == day for r in rows('attendanceTaken', classId=school_class['id']))
            or any(is_absent(r) for r in absences(school_class, day)))


@route('GET', r'/index\.php/\w+/studentLeaveRecord/date/(?P<date>[^/]+)/schoolClassId/(?P<classId>\d+)(?P<notSubmitted>/leaveStatusNotEquals/Submitted)?')
def class_absentees(req):
    school_class, day, error = class_and_day(req)
    if error:
        return error
    records = [r for r in absences(school_class, day) if not req.groups['notSubmitted'] or is_absent(r)]
    if not records:
        taken = is_taken(school_class, day)
        return {'studentAbsentRecord': {'attendanceResult': 'All present' if taken else 'Attendance not taken'}}
    result = []
    for record in sorted(records, key=lambda r: find('students', id=r['studentId'])['rollNo']):
        student = find('students', id=record['studentId'])
        result.append({'student': student['name'], 'reason': record['reason'], 'profilePic': student.get('profilePic', ''),
                       'mobileNo': student['mobileNo'], 'studentId': student['id'], 'rollNo': student['rollNo']})
    return {'studentAbsentRecord': result}


@route('GET', r'/index\.php/\w+/student/schoolClassId/(?P<classId>\d+)/absentDate/(?P<date>[^/]+)/choosingAbsentees/1')
def students_to_choose(req):
    school_class, day, error = class_and_day(req)
    if error:
        return error
    absent = [r['studentId'] for r in absences(school_class, day) if is_absent(r)]
    result = []
    for student in rows('students', classId=school_class['id']):
        entry = {'id': student['id'], 'name': student['name'], 'profilePic': student.get('profilePic', ''),
                 'compressedProfilePic': student.get('profilePic', ''), 'mobileNo': student['mobileNo'],
                 'admissionNo': student['admnNo'], 'rollNo': student['rollNo'],
                 'isAbsent': student['id'] in absent, 'isAbsentMarkedByBeacon': False}
        beacon = find('studentBeacons', studentId=student['id'])
        if beacon:
            entry['beaconId'] = beacon['beaconId']
        result.append(entry)
    return {'studentList': result}


@route('POST', r'/index\.php/eduTrackApi/studentLeaveRecord')
def take_attendance(req):
    req.groups = {'classId': str(req.param('StudentLeaveRecord[schoolClassId]', '0'))}
    if not req.groups['classId'].isdigit():
        return fail('No such class.', 404)
    school_class, error = school_class_or_fail(req)
    if error:
        return error
    days = [parse_day(d) for d in str(req.param('StudentLeaveRecord[dateList]', '')).split(',')]
    if None in days:
        return fail('The dates must be given as dd-MM-yyyy.', 400)
    class_ids = {s['id'] for s in rows('students', classId=school_class['id'])}
    absentees = set()
    for student_id in str(req.param('StudentLeaveRecord[studentIdList]', '')).split(','):
        if student_id.strip():
            if not student_id.strip().isdigit() or int(student_id) not in class_ids:
                return fail('No such student in ' + school_class['name'] + ': ' + student_id, 400)
            absentees.add(int(student_id))
    for day in days:
        for record in absences(school_class, day):
            if record['studentId'] not in absentees and record['leaveStatus'] == 'Not Submitted':
                state['studentLeaves'].remove(record)
            elif record['studentId'] not in absentees and record['leaveStatus'] == 'Submitted and Absent':
                record['leaveStatus'] = 'Submitted'
        for student_id in absentees:
            record = next((r for r in absences(school_class, day) if r['studentId'] == student_id), None)
            if record is None:
                state.setdefault('studentLeaves', []).append({'id': new_id(), 'studentId': student_id, 'date': day.isoformat(), 'reason': '',
                                               'description': '', 'leaveStatus': 'Not Submitted', 'addedById': req.user['id']})
            elif record['leaveStatus'] == 'Submitted':
                record['leaveStatus'] = 'Submitted and Absent'
        state.setdefault('attendanceTaken', []).append({'classId': school_class['id'], 'date': day.isoformat(),
                                                        'addedById': req.user['id']})
    message = 'Attendance of %s saved: %s' % (school_class['name'], '%d absent' % len(absentees) if absentees else 'all present')
    return {'status': 'success', 'studentLeaveRecord': {'message': message}}


@route('GET', r'/index\.php/\w+/getAttendanceReport/schoolId/(?P<schoolId>\d+)/date/(?P<date>[^/]+)')
def attendance_report(req):
    school = find('schools', id=int(req.groups['schoolId']))
    if school is None:
        return fail('No such school.', 404)
    if not can_see_school(req.user, school['id']):
        return fail('This school is not yours.')
    day = parse_day(req.groups['date'])
    if day is None:
        return fail('The date must be given as dd-MM-yyyy.', 400)
    report = []
    for school_class in rows('classes', schoolId=school['id']):
        teacher = find('employees', id=school_class.get('classTeacherId'))
        entry = {'class': school_class['name'], 'schoolClassId': school_class['id'],
                 'totalStudents': len(rows('students', classId=school_class['id'])),
                 'teacherName': teacher['name'] if teacher else ''}
        if is_taken(school_class, day):
            entry['noOfAbsentees'] = len([r for r in absences(school_class, day) if is_absent(r)])
        else:
            entry['message'] = 'Attendance not taken'
        report.append(entry)
    return {'attendanceReport': report}


@route('GET', r'/index\.php/\w+/studentAlerts/studentId/(?P<studentId>\d+)/fromDate/(?P<date>[^/]+)/studentName/(?P<name>[^/]*)')
def student_alerts(req):
    student = find('students', id=int(req.groups['studentId']))
    if student is None:
        return fail('No such student.', 404)
    if not can_see_student(req.user, student):
        return fail('This student is not yours.')
    if req.groups['name'] != student['name']:
        return fail('The alerts are asked for %s, not for %s.' % (req.groups['name'], student['name']), 400)
    day = parse_day(req.groups['date'], '%Y-%m-%d')
    if day is None:
        return fail('The date must be given as yyyy-MM-dd.', 400)
    alerts = sorted((a for a in rows('studentAlerts', studentId=student['id']) if dated(a) == day),
                    key=lambda a: datetime.datetime.strptime(a['time'], '%I:%M %p'))
    return {'studentAlerts': [{'messageTemplate': a['messageTemplate'].format(studentName=student['name']),
                               'alertDate': dated(a).strftime('%d-%m-%Y'), 'alertTime': a['time']} for a in alerts]}

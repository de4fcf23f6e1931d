"""Stand-in for the school's backend (not the real server): the staff area, with its data in
seed/staff.json.

- Employees: the school's employees (the signed-in employee's school; a corporate manager's trust),
  for the staff list and the employee picker of the achievement form. /api/employee/ answers alike on
  every host the app calls it on.
- Achievements and lapses of students and employees (/api/achievement/ on every host the app calls it
  on): the types (appraisals) and definitions to choose from, one student's or employee's list, adding
  an achievement or a definition, editing and deleting one. Only the one who added an achievement may
  change or delete it (is_added tells the app); a definition named "Other" needs a description.
- The students of classes for the form's student picker.
- Usage report: per employee of a school, the diaries, notices, homework and messages written in a
  period (fromDate: 0 today, 1 yesterday, N the last N days). It counts the rows of the tables
  diaries, notices, homework and messages that the other areas hold, by their author (addedById,
  senderRoleId, fromRoleId: a user role id; employeeId) and date (daysAgo, postedDaysAgo or
  sentDaysAgo, or an ISO date in date, addedOn, createdOn, postedOn or sentOn), leaving out deleted
  ones, together with usageLog: earlier items kept only as a record of who wrote what when.
- Employee attendance of a school on a date: every employee with the entry and exit times, absent
  ones without; no answer rows for a day on which no attendance was taken. Principals, coordinators,
  administrators, managers and corporate managers see everyone, the others their own record.
Dates in the seed are relative (daysAgo) and become dates of the day the stand-in answers.
"""
import datetime

from standin import find, new_id, route, rows, state

MANAGING_TYPES = ('Principal', 'Coordinator', 'SchoolAdministrator', 'Manager')
USAGE_TABLES = {'diary': 'diaries', 'notice': 'notices', 'homework': 'homework', 'message': 'messages'}


def fail(message, status=403):
    return status, {'status': 'failure', 'message': message, 'error': {'errorMessage': message}}


def day_of(row):
    """The row's date (a datetime.date) from daysAgo or an ISO date, or None when it has neither."""
    for key in ('daysAgo', 'postedDaysAgo', 'sentDaysAgo'):
        if isinstance(row.get(key), int):
            return datetime.date.today() - datetime.timedelta(days=row[key])
    for key in ('date', 'addedOn', 'createdOn', 'postedOn', 'sentOn'):
        try:
            return datetime.date.fromisoformat(str(row[key])[:10])
        except (KeyError, ValueError):
            pass
    return None


def employee_of(user):
    return find('employees', id=user.get('employeeId')) if user and user['role'] == 'Employee' else None


def school_ids_of(user):
    """The schools whose staff the user sees: an employee's own, a corporate manager's trust's."""
    employee = employee_of(user)
    if employee:
        return [employee['schoolId']]
    if user['role'] == 'CorporateManager':
        return [s['id'] for s in rows('schools', corporateId=user['corporateId'])]
    return []


def name_of_role(role_id):
    role = find('userRoles', id=role_id)
    user = find('users', id=role['userId']) if role else None
    return user['name'] if user else ''


# ---- employees -------------------------------------------------------------------------------

@route('GET', r'/api/employee')
def employee_list(req):
    """The employees in the shape of JSONUtil.getEmployeeListfromJson, by name."""
    schools = school_ids_of(req.user)
    employees = sorted([e for e in state['employees'] if e['schoolId'] in schools], key=lambda e: e['name'])
    entries = []
    for employee in employees:
        role = find('userRoles', id=employee.get('userRoleId'))
        user = (find('users', id=role['userId']) if role else None) or {}
        entries.append({'id': employee['id'], 'name': employee['name'], 'designation': employee['designation'],
                        'email': user.get('email'), 'mobile_no': employee['mobileNo'],
                        'profile_pic': user.get('profilePic', ''), 'employee_type': employee['type']})
    return {'status': 'success', 'message': entries}


# ---- achievements ----------------------------------------------------------------------------

def achievement_entry(row, user):
    appraisal = find('appraisals', id=row['appraisalId'])
    definition = find('achievementDefs', id=row.get('achievementDefId'))
    updated = row.get('updatedOn') or ''
    return {'id': row['id'], 'appraisal': appraisal['appraisal'], 'appraisal_id': appraisal['id'],
            'colour': appraisal['colour'], 'internal_view': row['internal'], 'rating': row['rating'],
            'added_on': day_of(row).isoformat(), 'added_by_id': row['addedById'],
            'added_by_name': name_of_role(row['addedById']),
            'achievement_def': definition['name'] if definition else None,
            'achievement_def_id': definition['id'] if definition else None,
            'description': row.get('description') or '', 'is_added': row['addedById'] == user['id'],
            'updated_date': updated}


@route('GET', r'/api/achievement')
def achievement_lists(req):
    """The types (apprisal_def), the definitions (achivement_def, spelt so), or one student's or
    employee's achievements, latest first; each under data in the key its parser reads."""
    if 'apprisal_def' in req.query:
        return {'status': 'success', 'data': {'appraisal_def': [
            {'id': a['id'], 'appraisal': a['appraisal'], 'colour': a['colour']} for a in state['appraisals']]}}
    if 'achivement_def' in req.query:
        return {'status': 'success', 'data': {'achivement_def': [
            {'id': d['id'], 'name': d['name'], 'is_for_student': d['isForStudent']} for d in state['achievementDefs']]}}
    for key, field in (('student_id', 'studentId'), ('employee_id', 'employeeId')):
        if key in req.query:
            found = rows('achievements', **{field: int(req.query[key] or 0)})
            found.sort(key=lambda r: (day_of(r), r['id']), reverse=True)
            return {'status': 'success', 'data': {'appraisal': [achievement_entry(r, req.user) for r in found]}}
    return fail('Say which list: apprisal_def, achivement_def, student_id or employee_id.', 400)


def checked_fields(item):
    """The type, definition, rating, description and flag of a posted achievement, or a failure."""
    appraisal = find('appraisals', id=item.get('appraisal_id'))
    definition = find('achievementDefs', id=item.get('achievement_def_id'))
    if appraisal is None:
        return None, fail('Choose the type.', 400)
    if definition is None:
        return None, fail('Choose the achievement.', 400)
    description = str(item.get('description') or '').strip()
    if definition['name'].lower() == 'other' and not description:
        return None, fail('Describe the achievement.', 400)
    return {'appraisalId': appraisal['id'], 'achievementDefId': definition['id'], 'description': description,
            'rating': str(item.get('rating') or '0.0'), 'internal': bool(item.get('internal_view'))}, None


@route('POST', r'/api/achievement')
def add_achievements(req):
    """{"achievements": [...]} for a student (student_id) or an employee (employee_id), or
    {"achievement_def": [{"name", "is_for_student"}]}: a new definition."""
    body = req.json if isinstance(req.json, dict) else {}
    if 'achievement_def' in body:
        added = []
        for item in body['achievement_def']:
            name = str(item.get('name') or '').strip()
            if not name:
                return fail('Give the definition a name.', 400)
            definition = {'id': new_id(), 'name': name, 'isForStudent': bool(item.get('is_for_student'))}
            state['achievementDefs'].append(definition)
            added.append(definition['id'])
        return {'status': 'success', 'message': 'Definition added', 'data': {'id': added}}
    new_rows = []
    for item in body.get('achievements') or []:
        fields, failure = checked_fields(item)
        if failure:
            return failure
        if find('students', id=item.get('student_id')):
            fields['studentId'] = item['student_id']
        elif find('employees', id=item.get('employee_id')):
            fields['employeeId'] = item['employee_id']
        else:
            return fail('Choose the student or employee.', 400)
        fields.update({'id': new_id(), 'addedById': req.user['id'], 'date': datetime.date.today().isoformat()})
        new_rows.append(fields)
    if not new_rows:
        return fail('Nothing to add.', 400)
    state['achievements'].extend(new_rows)
    return {'status': 'success', 'message': 'Achievement added', 'data': {'id': [r['id'] for r in new_rows]}}


def own_achievement(req):
    row = find('achievements', id=int(req.groups['id']))
    if row is None:
        return None, fail('This achievement no longer exists.', 404)
    if row['addedById'] != req.user['id']:
        return None, fail('Only the one who added it can change it.')
    return row, None


@route('PUT', r'/api/achievement/(?P<id>\d+)')
def edit_achievement(req):
    row, failure = own_achievement(req)
    if failure:
        return failure
    fields, failure = checked_fields(req.json if isinstance(req.json, dict) else {})
    if failure:
        return failure
    row.update(fields, updatedOn=datetime.date.today().isoformat())
    return {'status': 'success', 'message': 'Achievement updated', 'data': {'id': row['id']}}


@route('DELETE', r'/api/achievement/(?P<id>\d+)')
def delete_achievement(req):
    row, failure = own_achievement(req)
    if failure:
        return 200, failure[1]  # the app reads the failure from the answer's status
    state['achievements'].remove(row)
    return {'status': 'success', 'message': 'Achievement deleted'}


@route('GET', r'/index\.php/schoolApi/student/schoolClassIdList/(?P<classIds>[\d,]+)/userRoleId/(?P<roleId>\d+)')
def students_of_classes(req):
    """The students of the classes, in the shape of JSONUtil.getStudentSuggestionListFromJSON."""
    schools = school_ids_of(req.user)
    entries = []
    for class_id in req.groups['classIds'].split(','):
        school_class = find('classes', id=int(class_id))
        if school_class is None or school_class['schoolId'] not in schools:
            continue
        for student in rows('students', classId=school_class['id']):
            entries.append({'id': student['id'], 'name': student['name'], 'admissionNo': student['admnNo'],
                            'rollNo': student['rollNo'], 'mobileNo': student['mobileNo'],
                            'profilePic': student.get('profilePic', ''), 'compressedProfilePic': student.get('profilePic', ''),
                            'classNameToDisplay': school_class['name']})
    return {'studentList': entries}


# ---- usage report ----------------------------------------------------------------------------

def author_of(row):
    """The employee who wrote a row: by user role id (addedById, senderRoleId, fromRoleId) or employeeId."""
    for key in ('addedById', 'senderRoleId', 'fromRoleId'):
        if row.get(key) is not None:
            return find('employees', userRoleId=row[key])
    return find('employees', id=row.get('employeeId')) if row.get('employeeId') is not None else None


def in_period(day, days_back):
    """Today for 0, yesterday for 1, else the last days_back days up to today."""
    today = datetime.date.today()
    if day is None:
        return False
    if days_back == 1:
        return day == today - datetime.timedelta(days=1)
    return today - datetime.timedelta(days=days_back) <= day <= today


@route('GET', r'/index\.php/\w+/usageReport/schoolId/(?P<schoolId>\d+)/fromDate/(?P<days>\d+)')
def usage_report(req):
    school_id, days_back = int(req.groups['schoolId']), int(req.groups['days'])
    if school_id not in school_ids_of(req.user):
        return fail('This school is not yours.')
    counts = {e['id']: dict.fromkeys(USAGE_TABLES, 0) for e in rows('employees', schoolId=school_id)}
    written = [(kind, row) for kind, table in USAGE_TABLES.items() for row in state.get(table, [])]
    written += [(row['kind'], row) for row in state.get('usageLog', [])]
    for kind, row in written:
        author = author_of(row)
        if author and author['id'] in counts and row.get('status') != 'Deleted' and in_period(day_of(row), days_back):
            counts[author['id']][kind] += 1
    return {'usageReport': [{'id': e['id'], 'name': e['name'], 'noOfDiary': str(counts[e['id']]['diary']),
                             'noOfNotice': str(counts[e['id']]['notice']),
                             'noOfHomework': str(counts[e['id']]['homework']),
                             'noOfMessage': str(counts[e['id']]['message'])}
                            for e in rows('employees', schoolId=school_id)]}


# ---- employee attendance ---------------------------------------------------------------------

@route('GET', r'/index\.php/\w+/employeeAttendance/schoolId/(?P<schoolId>\d+)/fromDate/(?P<date>\d{4}-\d{2}-\d{2})')
def employee_attendance(req):
    school_id = int(req.groups['schoolId'])
    if school_id not in school_ids_of(req.user):
        return fail('This school is not yours.')
    day = datetime.date.fromisoformat(req.groups['date'])
    staff = rows('employees', schoolId=school_id)
    records = {r['employeeId']: r for r in state['employeeAttendance'] if day_of(r) == day}
    if not any(e['id'] in records for e in staff):
        return {'employeeAttendance': []}  # no attendance was taken that day
    employee = employee_of(req.user)
    if employee and employee['type'] not in MANAGING_TYPES:
        staff = [employee]
    entries = []
    for each in staff:
        record = records.get(each['id'], {})
        entries.append({'empName': each['name'], 'designation': each['designation'], 'mobileNo': each['mobileNo'],
                        'entryTime': record.get('entryTime'), 'exitTime': record.get('exitTime'),
                        'late': record.get('late', False), 'early': record.get('early', False)})
    return {'employeeAttendance': entries}

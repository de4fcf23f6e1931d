"""Stand-in for the school's backend (not the real server): sign-in, and what the app calls at its start
and on opening the homes.

- /api/login: POST {username} answers whether a password is needed (or, for a new user without one,
  sends the OTP); POST {username, password} signs in; PUT {username, password, pass_token} sets a new
  password. A sign-in answers the login response that the app stores and JSONUtil's parsers read:
  data.user with the role's fields, config_items, student_list / class_subject_list / school_list.
- /api/forgot_pass: GET ?username sends the OTP, POST {username, otp} checks it and gives the pass token.
  The stand-in sends no SMS: the OTP is config.otp of school.json.
- /api/switch_role/<Role>: the login response of the signed-in user's other role.
- Support number, app version, device details, app log, network status, unread counts, the
  academic-year reminder and the class list of a school (a corporate manager's school switch).
- The school a guest suggests from the login screen (kept in schoolSuggestions).
"""
import secrets

from standin import UNREAD_COUNTERS, api, find, new_id, route, rows, state


def failure(message, status=None):
    body = {'status': 'failure', 'message': message, 'error': {'errorMessage': message}}
    return (status, body) if status else body


def class_entry(school_class, subject_id=None):
    """One entry of class_subject_list (and of a school's class list): the class, its class teacher and
    the subject, or "" for an employee who sees the whole class."""
    teacher = find('employees', id=school_class.get('classTeacherId'))
    subject = find('subjects', id=subject_id) if subject_id else None
    return {'school_class_id': school_class['id'], 'class_name': school_class['name'],
            'class_in_charge': teacher['name'] if teacher else '',
            'class_incharge_employee_id': teacher['id'] if teacher else '',
            'subject_id': subject['id'] if subject else '', 'subject_name': subject['name'] if subject else ''}


def employee_classes(employee):
    """A teacher gets the classes and subjects taught; supporting staff none; the others every class
    of the school."""
    school_classes = rows('classes', schoolId=employee['schoolId'])
    if employee['type'] == 'SupportingStaff':
        return []
    if employee['type'] != 'Teacher':
        return [class_entry(c) for c in school_classes]
    entries = []
    for school_class in school_classes:
        taught = [s['subjectId'] for s in school_class['subjects'] if s.get('teacherId') == employee['id']]
        entries += [class_entry(school_class, subject_id) for subject_id in taught]
        if not taught and school_class.get('classTeacherId') == employee['id']:
            entries.append(class_entry(school_class))
    return entries


def student_entry(student):
    """One entry of a guardian's student_list, with the school's settings for its students."""
    school_class = find('classes', id=student['classId'])
    school = find('schools', id=school_class['schoolId'])
    teacher = find('employees', id=school_class.get('classTeacherId'))
    entry = {'id': student['id'], 'name': student['name'], 'class_name': school_class['name'],
             'class_teacher': teacher['name'] if teacher else '', 'profile_pic': student.get('profilePic', ''),
             'admn_no': student['admnNo'], 'dob': student['dob'], 'serial_no': student['rollNo'],
             'school_id': school['id'], 'school_name': school['name'], 'class_id': school_class['id'],
             'passport_no': student.get('passportNo', ''), 'parent_name': student['parentName'],
             'gender': student.get('gender', ''), 'transport_type': student['transportType'],
             'config_items': school['studentConfig']}
    bus = find('buses', id=student.get('busId'))
    if student['transportType'] == 'SchoolBus' and bus:
        entry.update({'reg_no': bus['regNo'], 'bus_id': bus['id'], 'bus_no': bus['name'], 'contact_no': bus['contactNo']})
    return entry


def login_response(role):
    """Signs the user role in: a new token, and the login response of the role."""
    user = find('users', id=role['userId'])
    config = state['config']
    token = secrets.token_hex(16)
    state['tokens'][token] = role['id']
    other_roles = [r['role'] for r in rows('userRoles', userId=user['id']) if r['id'] != role['id']]
    data = {'id': user['id'], 'name': user['name'], 'user_role_id': role['id'], 'role': role['role'],
            'profile_pic': user.get('profilePic', ''), 'password_changed': user['passwordChanged'],
            'address': user['address'], 'mobile_no': user['username'], 'email': user.get('email'),
            'support_email': config['supportEmail'], 'support_number': config['supportNumber'],
            'can_switch': bool(other_roles), 'switch_as': other_roles[0] if other_roles else None,
            'token': token, 'upcoming_event_api_call_interval': 2}
    if role['role'] == 'Guardian':
        data['student_list'] = [student_entry(s) for s in state['students'] if role['id'] in s['guardianRoleIds']]
    elif role['role'] == 'Employee':
        employee = find('employees', id=role['employeeId'])
        school = find('schools', id=employee['schoolId'])
        data.update({'employee_type': employee['type'], 'designation': employee['designation'],
                     'school_id': school['id'], 'school_name': school['name'], 'employee_id': employee['id'],
                     'config_items': school['employeeConfig'], 'class_subject_list': employee_classes(employee)})
        bus = find('buses', id=employee.get('busId'))
        if bus:
            data['bus_obj'] = {'id': bus['id'], 'bus_name': bus['name'], 'reg_no': bus['regNo'], 'root': bus['route']}
    elif role['role'] == 'CorporateManager':
        corporate = find('corporates', id=role['corporateId'])
        schools = rows('schools', corporateId=corporate['id'])
        data.update({'corporate_id': corporate['id'], 'corporate_name': corporate['name'],
                     'school_list': [{'school_id': s['id'], 'school_name': s['name'], 'school_nickName': s['nickName']}
                                     for s in schools],
                     'class_subject_list': [class_entry(c) for c in rows('classes', schoolId=schools[0]['id'])],
                     'audioAttachmentEnabled': True, 'videoAttachmentEnabled': True})
    return {'status': 'success', 'message': 'Signed in', 'data': {'user': data}}


def send_otp(user):
    state.setdefault('otps', {})[user['username']] = state['config']['otp']
    return {'status': 'success', 'message': 'An OTP has been sent to ' + user['username'],
            'data': {'next': {'otp_page': True, 'otp_time': state['config']['otpMinutes']}}}


@route('POST', r'/api/login', auth=False)
def login(req):
    user = find('users', username=str(req.param('username', '')).strip())
    if user is None:
        return failure('This mobile number is not registered with the school.', 404)
    if not user['password']:
        return send_otp(user)  # a new user proves the number, then sets a password
    if req.param('password') is None:
        return {'status': 'success', 'message': 'Please enter your password'}
    if req.param('password') != user['password']:
        return failure('The password is not correct.', 401)
    return login_response(rows('userRoles', userId=user['id'])[0])


@route('PUT', r'/api/login', auth=False)
def set_password(req):
    user = find('users', username=str(req.param('username', '')).strip())
    pass_token = req.param('pass_token')
    signed_in = find('userRoles', id=state['tokens'].get(pass_token or req.token))
    if user is None or not req.param('password') or not (
            (pass_token and state.get('passTokens', {}).get(user['username']) == pass_token)
            or (signed_in and signed_in['userId'] == user['id'])):
        return failure('The password could not be changed. Please verify your number again.', 403)
    state.get('passTokens', {}).pop(user['username'], None)
    user.update({'password': req.param('password'), 'passwordChanged': True})
    return login_response(rows('userRoles', userId=user['id'])[0])


@route('GET', r'/api/forgot_pass', auth=False)
def forgot_password(req):
    user = find('users', username=str(req.param('username', '')).strip())
    if user is None:
        return failure('This mobile number is not registered with the school.', 404)
    return send_otp(user)


@route('POST', r'/api/forgot_pass', auth=False)
def check_otp(req):
    username = str(req.param('username', '')).strip()
    if not username or state.get('otps', {}).get(username) != req.param('otp'):
        return failure('The OTP is not correct.')
    del state['otps'][username]
    pass_token = secrets.token_hex(8)
    state.setdefault('passTokens', {})[username] = pass_token
    return {'status': 'success', 'message': 'OTP verified', 'data': {'next': {'pass_token': pass_token, 'change_password': True}}}


@route('GET', r'/api/switch_role/(?P<role>\w+)')
def switch_role(req):
    role = find('userRoles', userId=req.user['userId'], role=req.groups['role'])
    if role is None:
        return failure('This account has no ' + req.groups['role'] + ' role.', 404)
    return login_response(role)


@route('GET', api('getSupportNumber'), auth=False)
def support_number(req):
    return {'SupportContact': {'contactNumber': state['config']['supportNumber']}}


@route('GET', api('getAppVersion'), auth=False)
def app_version(req):
    return {'version': {'version': state['config']['appVersion'], 'forceUpdate': state['config']['forceUpdate']}}


@route('POST', r'/api/user')
def device_details(req):
    state.setdefault('devices', {})[str(req.user['id'])] = req.json
    return {'status': 'success'}


@route('POST', r'/api/app_log')
def app_log(req):
    state.setdefault('appLogs', []).append(req.json)
    return {'status': 'success'}


@route('POST', api('userNetworkStatus'))
def network_status(req):
    state.setdefault('networkStatus', {})[str(req.user['id'])] = req.param('UserNetworkStatus[0][networkStatus]')
    state.setdefault('networkStatusLog', {}).setdefault(str(req.user['id']), []).append(
        (req.param('UserNetworkStatus[0][networkStatus]'), req.param('UserNetworkStatus[0][capturedOn]')))
    return {'status': 'success'}


@route('GET', api('unreadCount'))
def unread_count(req):
    user_role_id, student_id = int(req.param('userRoleId', 0)), int(req.param('studentId', 0))
    return {'unreadCount': {kind: UNREAD_COUNTERS[kind](user_role_id, student_id) if kind in UNREAD_COUNTERS else 0
                            for kind in ('diary', 'notice', 'message', 'dailyCare')}}


@route('GET', api('academicYearSetting'))
def academic_year_reminder(req):
    school = find('schools', id=int(req.param('schoolId', 0)))
    if school is None or school['academicYearSet']:
        return {'reminder': False}
    return {'reminder': True, 'message': 'Please set the academic year of ' + school['name'] + '.'}


@route('GET', r'/index\.php/\w+/classList/schoolId/(?P<schoolId>\d+)')
def school_class_list(req):
    """The classes of one school in the login response's class_subject_list shape, which the app stores
    there when a corporate manager picks another school."""
    return {'classSubjectList': [class_entry(c) for c in rows('classes', schoolId=int(req.groups['schoolId']))]}


@route('POST', api('schoolSuggestion'), auth=False)
def school_suggestion(req):
    """A school that a guest suggests (SuggestYourSchoolActivity): the name is required, the location,
    contact number and message may be empty."""
    name = str(req.param('SchoolSuggestion[name]', '')).strip()
    if not name:
        return failure('Please give the name of the school.', 400)
    suggestion = {'id': new_id(), 'name': name, 'location': req.param('SchoolSuggestion[location]', ''),
                  'contactNo': req.param('SchoolSuggestion[contactNo]', ''),
                  'message': req.param('SchoolSuggestion[message]', '')}
    state.setdefault('schoolSuggestions', []).append(suggestion)
    return {'status': 'success', 'message': 'Thank you for suggesting ' + name + '.', 'data': {'schoolSuggestion': suggestion}}

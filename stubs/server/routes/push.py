"""Stand-in for the school's backend (not the real server): the details of a push notification, with
other notifications in seed/push.json.

The real backend sends a push (notificationContentType, notificationContentReferenceId and, for some
types, notificationContent) to the devices of the users it concerns; the stand-in sends none: the
tests deliver it as the system does. The app then fetches the details:
- grabNotification (Message, Diary, Notice, Homework, Greetings): {"notificationDetails": {"status":
  "success", "notificationId", "data": {type, title (the school's name), from, userId, userRoleId,
  studentId and the item's fields}}}, for a user (userId) whom the item reaches; otherwise status
  "failure".
- notificationDetailsV2 (the other types): {"notificationDetails": {type, title, from, notificationId,
  userId, userRoleId, studentId, "object": {...}}} from the table pushNotifications (content id, type,
  the user role it is for and the student it is about); an unknown one answers 404.
A notification's id is stable per item, type and user. The device token (routes/account.py, /api/user)
and the online status (userNetworkStatus, the latest and each sent with its time) are kept there;
GET /__stand-in/push/<userRoleId> shows the tests what the app sent for a user role.
"""
from routes import diary, homework, messages, notices
from standin import api, find, new_id, route, rows, state


def fail(message, status=422):
    return status, {'status': 'failure', 'message': message}


def notification_id(kind, item_id, user_id):
    """The same id each time the same item's push is fetched by the same user."""
    key = '%s/%d/%d' % (kind, item_id, user_id)
    ids = state.setdefault('pushNotificationIds', {})
    if key not in ids:
        ids[key] = new_id()
    return ids[key]


def school_name(school_id):
    school = find('schools', id=school_id)
    return school['name'] if school else ''


def roles_of(user_id, role):
    return rows('userRoles', userId=user_id, role=role)


def children_of(user_id):
    """(guardian role, child) pairs of the user."""
    return [(r, s) for r in roles_of(user_id, 'Guardian') for s in state['students'] if r['id'] in s['guardianRoleIds']]


def school_of_class(class_id):
    return find('classes', id=class_id)['schoolId']


def head(kind, school_id, sender, user_id, role, student):
    return {'type': kind, 'title': school_name(school_id), 'from': sender, 'userId': user_id,
            'userRoleId': role['id'], 'studentId': student['id'] if student else None}


def diary_data(item_id, user_id):
    """The diary for the user's child it was written to, with that child's copy (studentDiaryId)."""
    entry = find('diaries', id=item_id)
    if entry is None:
        return None
    diary.diaries()
    for role, child in children_of(user_id):
        if child['id'] in entry['studentIds']:
            data = head('Diary', school_of_class(child['classId']), diary.sender_name(entry), user_id, role, child)
            data.update({'id': entry['id'], 'subject': entry['subject'], 'content': entry['content'],
                         'from': diary.sender_name(entry), 'contentStatus': entry['status'],
                         'recipientDetails': diary.recipient_details(entry),
                         'studentDiaryId': diary.student_diary(entry, child['id'])['id'],
                         'attachments': [flat_attachment(diary.attachment_entry(find('diaryAttachments', id=a), diary.attachment_link(entry, a)))
                                         for a in entry['attachmentIds']]})
            return data
    return None


def flat_attachment(entry):
    """A list attachment ({"id", "attachment": {...}}) in the push's flat shape."""
    return dict(entry['attachment'], id=entry['id'])


def notice_data(item_id, user_id):
    entry = find('notices', id=item_id)
    if entry is None:
        return None
    notices.prepared(entry)
    for role in rows('userRoles', userId=user_id):
        children = [c for r, c in children_of(user_id) if r['id'] == role['id']] or [None]
        for child in children:
            if notices.reaches(entry, role, child):
                school_id = notices.school_of(child) if child else entry['schoolIds'][0]
                data = head('Notice', school_id, notices.user_name(entry['addedById']), user_id, role, child)
                shown = notices.notice_entry(entry, None)
                data.update({'id': entry['id'], 'content': entry['content'], 'addedBy': shown['addedBy'],
                             'contentStatus': entry['status'], 'noticeTitle': entry['title'],
                             'upcoming': shown['upcoming'], 'eventDate': shown['eventDate'],
                             'lastUpdatedDate': shown['lastUpdatedDate'],
                             'attachments': [a['attachment'] for a in shown['attachments']]})
                return data
    return None


def message_data(item_id, user_id):
    entry = find('messages', id=item_id)
    if entry is None:
        return None
    messages.prepared(entry)
    for role in rows('userRoles', userId=user_id):
        if role['id'] in entry['recipientIds']:
            data = head('Message', entry['schoolIds'][0] if entry.get('schoolIds') else 0,
                        messages.user_of(entry['addedById'])['name'], user_id, role, None)
            data.update({'id': entry['id'], 'content': entry['content'], 'threadId': str(entry['threadId']),
                         'addedById': str(entry['addedById']), 'contentStatus': entry.get('status', 'Active')})
            return data
    return None


def homework_data(item_id, user_id):
    entry = find('homework', id=item_id)
    if entry is None:
        return None
    homework.prepared(entry)
    school_class = find('classes', id=entry['classId'])
    for role, child in children_of(user_id):
        if child['classId'] == entry['classId']:
            subject = find('subjects', id=entry['subjectId'])
            data = head('Homework', school_class['schoolId'], homework.user_name(entry['addedById']), user_id, role, child)
            data.update({'id': entry['id'], 'title': entry['title'], 'description': entry['description'],
                         'reference': entry['reference'], 'subject': subject['name'] if subject else '',
                         'createdOn': entry['createdOn'][:10], 'submissionDate': entry['submissionDate'] or '',
                         'status': entry['status'], 'contentStatus': entry['status'],
                         'attachments': [{'type': a['type'], 'url': a['url'], 'compressedUrl': a['url'],
                                          'uniqueName': a['realName'], 'mimeType': a['mimeType'], 'checksum': ''}
                                         for a in entry['attachments']]})
            return data
    return None


GRABBED = {'Diary': diary_data, 'Notice': notice_data, 'Message': message_data, 'Homework': homework_data}


@route('GET', api('grabNotification'))
def grab_notification(req):
    kind, user_id = req.param('notificationContentType'), int(req.param('userId', 0))
    if user_id != req.user['userId']:
        return fail('These notifications are not yours.', 403)
    build = GRABBED.get(kind)
    data = build(int(req.param('notificationContentDataId', 0)), user_id) if build else None
    if data is None:
        return {'notificationDetails': {'status': 'failure', 'message': 'No such notification for you.'}}
    return {'notificationDetails': {'status': 'success', 'data': data,
                                    'notificationId': notification_id(kind, data['id'], user_id)}}


@route('GET', api('notificationDetailsV2'))
def notification_details(req):
    kind, user_id = req.param('notificationContentType'), int(req.param('userId', 0))
    item_id = int(req.param('notificationContentDataId', 0))
    if user_id != req.user['userId']:
        return fail('These notifications are not yours.', 403)
    item = find('pushNotifications', id=item_id, type=kind)
    role = find('userRoles', id=item['userRoleId']) if item else None
    if role is None or role['userId'] != user_id:
        return fail('No such notification for you.', 404)
    student = find('students', id=item['studentId']) if item.get('studentId') else None
    school_id = school_of_class(student['classId']) if student else find('employees', id=role['employeeId'])['schoolId']
    details = head(kind, school_id, item['from'], user_id, role, student)
    details.update({'notificationId': notification_id(kind, item_id, user_id), 'object': item['object']})
    return {'notificationDetails': details}


@route('GET', r'/__stand-in/push/(?P<id>\d+)', auth=False)
def sent_for(req):
    """For the tests: the device details and the online status the app sent for a user role."""
    role_id = req.groups['id']
    return {'device': state.get('devices', {}).get(role_id), 'networkStatus': state.get('networkStatus', {}).get(role_id),
            'networkStatusLog': [status for status, _ in state.get('networkStatusLog', {}).get(role_id, [])]}

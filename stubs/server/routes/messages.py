"""Stand-in for the school's backend (not the real server): messages, recipient groups and the staff
contact list, with their data in seed/messages.json.

- Recipients: the roles a user may write to (recipientRoles; withGroups/1 adds the user's own groups as
  {id, name, value, canEdit, groupEnable} entries, without it they are plain role names), the members
  of a role or of a group (recipients/.../type/<role or group name>[/groupId/<id>]), the type-ahead
  search (recipients/.../nameLike/<text> and recipientsSearch/...: called without the token, so the
  user is the one the path names) and the recipients a user wrote to most (messageFrequentlySendRecipient).
  An employee writes to the parents of the classes taught (other staff: of the whole school), the
  teachers, the management (principal, coordinator, administrator, manager) and the supporting staff of
  the school; a guardian to the teachers of the child's class and the school's management; a corporate
  manager to all of them in the chosen schools of the trust. A recipient id is a user role id.
- Sending ("Message[...]" form): to user roles (recipientIdList), the sender's groups (groupIdList) and
  whole roles (recipientKeys), with uploaded attachments (messageAttachment, multipart field "file");
  an urgent message only from the employee types the school allows (enable_emergency_msg). A reply
  (messageType "Replay") joins its thread (threadId) and goes to the one it names (recipientIdList) or
  to everyone else of the thread's first message (rootMessageId). Without recipients, subject or
  content it is refused (422).
- Reading: the inbox (messageInbox: one row per conversation, newest first, 20 a page from the offset,
  of the last 30 or 60 days or all), a conversation (messageDetails: the thread, or with recipientId only
  what passed between the user and that one; opening it marks it read), the recipients of a message with
  their delivery state, the sender's delete, and the unread count of the message tab.
- Groups (api/group): a user's named list of recipients, created or (Group[id]) changed by its owner.
- The contact list of a school's staff (employee/schoolId/<id>/contactList/1) for its staff, the
  guardians of its students and the corporate manager of its trust.
Seed messages are dated relative to the day the stand-in answers (daysAgo, time); readBy lists the
recipients who have read one; a seed attachment's file is made from its text.
"""
import datetime
import hashlib
import urllib.parse

from standin import UNREAD_COUNTERS, api, find, new_id, route, rows, state, store_file

PAGE = 20
TIME_FORMAT = '%Y-%m-%d %H:%M:%S'
ROLES = ('Parent', 'Teacher', 'Management', 'Staff')
GUARDIAN_ROLES = ('Teacher', 'Management')
MANAGEMENT = ('Principal', 'Coordinator', 'SchoolAdministrator', 'Manager')
ATTACHMENT_TYPES = {'application/pdf': 'PDF', 'application/msword': 'DOC',
                    'application/vnd.openxmlformats-officedocument.wordprocessingml.document': 'DOCX'}


def fail(message, status=422):
    return status, {'status': 'failure', 'message': message, 'error': {'errorMessage': message}}


def ids(csv):
    return [int(v) for v in str(csv or '').split(',') if v.strip().isdigit()]


def now():
    return datetime.datetime.now().replace(microsecond=0).strftime(TIME_FORMAT)


# ---- who is who ------------------------------------------------------------------------------

def user_of(role_id):
    role = find('userRoles', id=role_id)
    return find('users', id=role['userId']) if role else None


def employee_of(role):
    return find('employees', id=role.get('employeeId')) if role and role['role'] == 'Employee' else None


def students_of_guardian(role_id):
    return [s for s in state['students'] if role_id in s['guardianRoleIds']]


def school_of_student(student):
    return find('classes', id=student['classId'])['schoolId']


def trust_school_ids(role, school_list=None):
    """A corporate manager's schools, narrowed to school_list (ids, or "All"/none for every one)."""
    schools = [s['id'] for s in rows('schools', corporateId=role.get('corporateId'))]
    chosen = ids(school_list)
    return [s for s in schools if s in chosen] if chosen else schools


def classes_taught(employee):
    """A teacher's classes (led or taught); other staff every class of the school."""
    school_classes = rows('classes', schoolId=employee['schoolId'])
    if employee['type'] != 'Teacher':
        return school_classes
    return [c for c in school_classes if c.get('classTeacherId') == employee['id']
            or any(s.get('teacherId') == employee['id'] for s in c['subjects'])]


def employee_entry(employee):
    user = user_of(employee['userRoleId'])
    return {'id': employee['userRoleId'], 'name': employee['name'], 'designation': employee['designation'],
            'profilePic': user.get('profilePic', ''), 'compressedProfilePic': user.get('profilePic', ''),
            'mobileNo': employee['mobileNo']}


def parent_entry(guardian_role_id, students):
    """A guardian as a recipient: the name, and the children (with their classes) as the designation,
    which is how the app filters parents by class."""
    user = user_of(guardian_role_id)
    return {'id': guardian_role_id, 'name': user['name'],
            'designation': ', '.join('%s (%s)' % (s['name'], find('classes', id=s['classId'])['name']) for s in students),
            'profilePic': user.get('profilePic', ''), 'compressedProfilePic': user.get('profilePic', ''),
            'mobileNo': user['username']}


def parents_of(school_classes):
    by_guardian = {}
    for school_class in school_classes:
        for student in rows('students', classId=school_class['id']):
            for guardian in student['guardianRoleIds']:
                by_guardian.setdefault(guardian, []).append(student)
    return [parent_entry(guardian, students) for guardian, students in by_guardian.items()]


def staff_of(school_ids, types=None, exclude=None):
    employees = [e for e in state['employees'] if e['schoolId'] in school_ids
                 and (types is None or e['type'] in types) and e['userRoleId'] != exclude]
    return [employee_entry(e) for e in sorted(employees, key=lambda e: e['name'])]


def entry_of(role_id, school_ids=None):
    """Any user role as a recipient entry (a group member, a message's recipient), or None."""
    employee = find('employees', userRoleId=role_id)
    if employee:
        return employee_entry(employee)
    students = [s for s in students_of_guardian(role_id) if school_ids is None or school_of_student(s) in school_ids]
    return parent_entry(role_id, students or students_of_guardian(role_id)) if user_of(role_id) else None


def roles_of(role):
    return GUARDIAN_ROLES if role['role'] == 'Guardian' else ROLES


def sender_schools(role, student_id=None, school_list=None):
    """The schools a user writes to: the employee's, the child's (a guardian writes for a child), the
    chosen ones of a corporate manager's trust."""
    employee = employee_of(role)
    if employee:
        return [employee['schoolId']]
    if role['role'] == 'Guardian':
        student = find('students', id=int(student_id or 0))
        return [school_of_student(student)] if student and role['id'] in student['guardianRoleIds'] else []
    if role['role'] == 'CorporateManager':
        return trust_school_ids(role, school_list)
    return []


def role_members(role, kind, student_id=None, school_list=None):
    """The members of one of the roles a user may write to (see the header), without the user."""
    if kind not in roles_of(role):
        return []
    schools = sender_schools(role, student_id, school_list)
    if role['role'] == 'Guardian':
        if not schools:
            return []
        student = find('students', id=int(student_id))
        school_class = find('classes', id=student['classId'])
        if kind == 'Teacher':
            teacher_ids = {school_class.get('classTeacherId')} | {s.get('teacherId') for s in school_class['subjects']}
            return [employee_entry(e) for e in sorted(state['employees'], key=lambda e: e['name']) if e['id'] in teacher_ids]
        return staff_of(schools, MANAGEMENT)
    if kind == 'Parent':
        employee = employee_of(role)
        school_classes = classes_taught(employee) if employee else [c for c in state['classes'] if c['schoolId'] in schools]
        return parents_of(school_classes)
    types = {'Teacher': ('Teacher',), 'Management': MANAGEMENT, 'Staff': ('SupportingStaff',)}[kind]
    return staff_of(schools, types, exclude=role['id'])


def reachable(role, student_id=None, school_list=None):
    """Every recipient the user may write to, by id."""
    found = {}
    for kind in roles_of(role):
        for entry in role_members(role, kind, student_id, school_list):
            found.setdefault(entry['id'], entry)
    return found


def group_members(group):
    return [e for e in (entry_of(member) for member in group['memberIds']) if e]


# ---- messages --------------------------------------------------------------------------------

def prepared(message):
    """The message with its time; a seed message's relative time is fixed on first use."""
    if 'addedOn' not in message:
        day = datetime.date.today() - datetime.timedelta(days=message.pop('daysAgo', 0))
        message['addedOn'] = day.isoformat() + ' ' + message.pop('time', '08:00') + ':00'
        for key, value in (('threadId', message['id']), ('type', ''), ('urgent', False), ('studentId', None),
                           ('status', 'Active'), ('readBy', []), ('attachmentIds', []), ('individualIds', []),
                           ('groupIds', []), ('recipientKeys', [])):
            message.setdefault(key, value)
    return message


def attachment_row(attachment_id):
    """An attachment; a seed attachment's file is made from its text on first use."""
    attachment = find('messageAttachments', id=attachment_id)
    if attachment and 'url' not in attachment:
        data = pdf_of(attachment.pop('text', ''))
        attachment.update({'url': store_file(attachment['realName'], attachment['mimeType'], data), 'size': len(data),
                           'checksum': hashlib.md5(data).hexdigest()})
        attachment['uniqueName'] = unique_name(attachment)
    return attachment


def pdf_of(text):
    """A one-page PDF showing the text."""
    stream = ('BT /F1 14 Tf 40 780 Td (%s) Tj ET' % text.replace('(', '[').replace(')', ']')).encode()
    objects = [b'<< /Type /Catalog /Pages 2 0 R >>', b'<< /Type /Pages /Kids [3 0 R] /Count 1 >>',
               b'<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>',
               b'<< /Length %d >>\nstream\n%s\nendstream' % (len(stream), stream),
               b'<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>']
    out, offsets = b'%PDF-1.4\n', []
    for number, body in enumerate(objects, 1):
        offsets.append(len(out))
        out += b'%d 0 obj\n%s\nendobj\n' % (number, body)
    xref = len(out)
    out += b'xref\n0 %d\n0000000000 65535 f \n' % (len(objects) + 1) + b''.join(b'%010d 00000 n \n' % o for o in offsets)
    return out + b'trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n' % (len(objects) + 1, xref)


def unique_name(attachment):
    return urllib.parse.unquote(attachment['url'].rsplit('/', 2)[-2]) + '-' + attachment['realName']


def attachment_entry(attachment):
    return {'id': attachment['id'],
            'attachment': {'type': attachment['type'], 'url': attachment['url'], 'compressedUrl': attachment['url'],
                           'fileSize': attachment['size'], 'uniqueName': attachment['uniqueName'],
                           'mimeType': attachment['mimeType'], 'realName': attachment['realName'],
                           'checksum': attachment['checksum']}}


def messages():
    return sorted((prepared(m) for m in rows('messages')), key=lambda m: m['id'])


def takes_part(message, role_id):
    return message['addedById'] == role_id or role_id in message['recipientIds']


def counterpart(message, role_id):
    """The one the user talks to in a message: its sender, or its only recipient; "" for a message the
    user sent to several or to a role or group."""
    if message['addedById'] != role_id:
        return message['addedById']
    if len(message['recipientIds']) == 1 and message['type'] != 'Broadcast':
        return message['recipientIds'][0]
    return ''


def unread(message, role_id):
    return role_id in message['recipientIds'] and role_id not in message['readBy']


def between(message, role_id, other):
    return (message['addedById'] == role_id and other in message['recipientIds']) or \
           (message['addedById'] == other and role_id in message['recipientIds'])


def shown(time_text, pattern):
    return datetime.datetime.strptime(time_text, TIME_FORMAT).strftime(pattern)


def names(parts):
    """"Anu, Bob" or "Anu, Bob + 3" of names and user roles, as the app labels its queued messages."""
    found = [p if isinstance(p, str) else user_of(p)['name'] for p in parts if isinstance(p, str) or user_of(p)]
    return ', '.join(found) if len(found) <= 2 else '%s, %s + %d' % (found[0], found[1], len(found) - 2)


def addressees(message):
    """Whom the sender addressed: the roles, the groups and the ones picked one by one."""
    groups = [g['name'] for g in (find('messageGroups', id=i) for i in message['groupIds']) if g]
    return names(message['recipientKeys'] + groups + message['individualIds']) or names(message['recipientIds'])


def message_entry(message, viewer, other, label_from_latest=True):
    """A message as JSONUtil.getMessageListFromJSON reads it, seen by viewer in the conversation with
    other (a user role id, or "")."""
    sent = message['addedById'] == viewer['id']
    if label_from_latest and sent:
        shown_role = other
        from_name = names([other]) if other != '' else addressees(message)
    else:
        shown_role = message['addedById']
        from_name = names([shown_role])
    entry = entry_of(shown_role) if shown_role != '' else None
    return {'id': message['id'], 'toFromLabel': 'To: ' if label_from_latest and sent else 'From: ',
            'contentStatus': message['status'], 'fromName': from_name,
            'designation': entry['designation'] if entry else '', 'profilePic': entry['profilePic'] if entry else '',
            'date': shown(message['addedOn'], '%d-%b-%Y'), 'time': shown(message['addedOn'], '%I:%M %p'),
            'subject': message['subject'], 'content': message['content'] if message['status'] != 'Deleted' else '',
            'threadId': str(message['threadId']), 'otherUserRoleId': str(other), 'type': message['type'],
            'addedById': message['addedById'], 'canReply': message['status'] != 'Deleted',
            'canForward': viewer['role'] != 'Guardian' and message['status'] != 'Deleted',
            'attachments': [attachment_entry(attachment_row(a)) for a in message['attachmentIds']],
            'status': 'Unread' if unread(message, viewer['id']) else 'Read'}


@route('GET', api('messageInbox'))
def inbox(req):
    viewer = req.user
    if int(req.param('userRoleId', 0)) != viewer['id']:
        return fail('These are not your messages.', 403)
    conversations = {}
    for message in messages():
        if takes_part(message, viewer['id']):
            conversations.setdefault((message['threadId'], counterpart(message, viewer['id'])), []).append(message)
    limit = req.param('monthLimit', '1')
    since = None if limit == 'All' else (datetime.datetime.now() - datetime.timedelta(days=30 * int(limit))).strftime(TIME_FORMAT)
    entries = []
    for (thread, other), thread_messages in conversations.items():
        latest = thread_messages[-1]
        if since and latest['addedOn'] < since:
            continue
        entry = message_entry(latest, viewer, other)
        entry['status'] = 'Unread' if any(unread(m, viewer['id']) for m in thread_messages) else 'Read'
        entries.append((latest['addedOn'], latest['id'], entry))
    entries.sort(key=lambda e: (e[0], e[1]), reverse=True)
    offset = int(req.param('offset', 0))
    return {'messageList': [e for _, _, e in entries[offset:offset + PAGE]]}


@route('GET', api('messageDetails'))
def conversation(req):
    viewer = req.user
    if int(req.param('userRoleId', 0)) != viewer['id']:
        return fail('These are not your messages.', 403)
    thread = int(req.param('threadId', 0))
    other = req.param('recipientId')
    shown_messages = [m for m in messages() if m['threadId'] == thread and takes_part(m, viewer['id'])
                      and (other is None or between(m, viewer['id'], int(other)))]
    for message in shown_messages:
        if unread(message, viewer['id']):
            message['readBy'].append(viewer['id'])
            message.setdefault('readVia', {})[str(viewer['id'])] = 'Push' if req.param('readViaPush') == '1' else 'App'
    return {'messageList': [message_entry(m, viewer, other or '', label_from_latest=False) for m in shown_messages]}


@route('GET', api('recipientsForMessageV1'))
def message_recipients(req):
    message = find('messages', id=int(req.param('messageId', 0)))
    if message is None or not takes_part(prepared(message), req.user['id']):
        return fail('This message is not yours.', 403)
    entries = []
    for recipient in message['recipientIds']:
        entry = entry_of(recipient, message['schoolIds'])
        if entry:
            entry['messageDeliveryStatus'] = 'Read' if recipient in message['readBy'] else 'Delivered'
            entries.append(entry)
    return {'recipients': entries}


@route('DELETE', r'/api/message/(?P<id>\d+)')
def delete_message(req):
    message = find('messages', id=int(req.groups['id']))
    if message is None or prepared(message)['status'] == 'Deleted':
        return {'status': 'failure', 'message': 'This message no longer exists.'}
    if message['addedById'] != req.user['id'] or message['type'] not in ('', 'Broadcast'):
        return {'status': 'failure', 'message': 'Only the sender can delete this message.'}
    message['status'] = 'Deleted'
    return {'status': 'success', 'message': 'Message deleted'}


def unread_messages(user_role_id, student_id):
    return sum(1 for m in messages() if unread(m, user_role_id) and m['status'] != 'Deleted')


UNREAD_COUNTERS['message'] = unread_messages


# ---- writing ---------------------------------------------------------------------------------

@route('GET', api('recipientRoles'))
def recipient_roles(req):
    role = req.user
    if int(req.param('id', 0)) != role['id']:
        return fail('These are not your recipients.', 403)
    if req.param('withGroups') != '1':
        return {'recipientRoles': list(roles_of(role))}
    student_id = req.param('studentId')
    entries = [{'id': 0, 'name': kind, 'value': kind, 'canEdit': False,
                'groupEnable': bool(role_members(role, kind, student_id))} for kind in roles_of(role)]
    entries += [{'id': g['id'], 'name': g['name'], 'value': g['name'], 'canEdit': True, 'groupEnable': bool(g['memberIds'])}
                for g in rows('messageGroups', addedById=role['id'])]
    return {'recipientRoles': entries}


def search(role, text, student_id=None, school_id=None):
    text = text.lower()
    found = reachable(role, student_id, str(school_id) if school_id else None).values()
    return {'recipients': [{'id': e['id'], 'name': e['name'], 'designation': e['designation']} for e in found
                           if text in e['name'].lower() or text in e['designation'].lower()]}


@route('GET', api('recipients'), auth=False)
def recipients(req):
    """The members of a role or group; with nameLike, the type-ahead search, which the app calls
    without its token."""
    if req.param('nameLike') is not None:
        role = find('userRoles', id=int(req.param('id', 0)))
        return search(role, req.param('nameLike'), student_id=req.param('studentId')) if role else {'recipients': []}
    role = req.user
    if role is None:
        return 401, {'status': 'failure', 'message': 'Your session has expired. Please sign in again.'}
    if int(req.param('id', 0)) != role['id']:
        return fail('These are not your recipients.', 403)
    group_id = int(req.param('groupId', 0) or 0)
    named = [g for g in rows('messageGroups', addedById=role['id']) if g['name'] == req.param('type')]
    if not group_id and named:  # a group's "Select All" names it by its name only
        group_id = named[0]['id']
    if group_id:
        group = find('messageGroups', id=group_id)
        if group is None or group['addedById'] != role['id']:
            return fail('This group is not yours.', 403)
        return {'recipients': group_members(group)}
    kind = req.param('type', '')
    school_list = req.param('schoolIdList')
    if role['role'] == 'CorporateManager' and str(req.param('corporateId')) != str(role['corporateId']):
        return fail('This is not your trust.', 403)
    return {'recipients': role_members(role, kind, req.param('studentId'), school_list)}


@route('GET', api('recipientsSearch'), auth=False)
def recipients_search(req):
    role = find('userRoles', id=int(req.param('id', 0)))
    if role is None:
        return {'recipients': []}
    return search(role, req.param('nameLike', ''), school_id=req.param('school'))


@route('GET', api('messageFrequentlySendRecipient'))
def frequent_recipients(req):
    """The recipients the user picked one by one most often (at most 5) among those of the school."""
    role = req.user
    if int(req.param('addedById', 0)) != role['id']:
        return fail('These are not your messages.', 403)
    school_id = int(req.param('schoolId', 0))
    counts, last = {}, {}
    for message in messages():
        if message['addedById'] == role['id']:
            for recipient in message['individualIds']:
                counts[recipient] = counts.get(recipient, 0) + 1
                last[recipient] = message['id']
    entries = []
    for recipient in sorted(counts, key=lambda r: (counts[r], last[r]), reverse=True):
        employee = find('employees', userRoleId=recipient)
        if employee and employee['schoolId'] == school_id:
            led = [c['name'] for c in rows('classes', classTeacherId=employee['id'])]
            entries.append({'Id': recipient, 'name': employee['name'], 'designation': employee['designation'],
                            'class': ', '.join(led), 'Profile': user_of(recipient).get('profilePic', ''), 'relation': 'Employee'})
        elif not employee:
            students = [s for s in students_of_guardian(recipient) if school_of_student(s) == school_id]
            if students:
                entry = parent_entry(recipient, students)
                entries.append({'Id': recipient, 'name': entry['name'], 'designation': entry['designation'],
                                'class': ', '.join(find('classes', id=s['classId'])['name'] for s in students),
                                'Profile': entry['profilePic'], 'relation': 'Parent'})
    return {'recipientDetails': entries[:5]}


@route('POST', api('messageAttachment'))
def upload_attachment(req):
    name, ctype, data = req.files.get('file', (None, None, None))
    if not name:
        return fail('No file was sent.', 400)
    if not data:
        return fail('The file is empty.', 406)
    kind = {'image': 'Image', 'audio': 'Audio', 'video': 'Video'}.get(ctype.split('/')[0]) or ATTACHMENT_TYPES.get(ctype)
    if kind is None:
        return fail('This kind of file cannot be attached.', 415)
    attachment = {'id': new_id(), 'type': kind, 'url': store_file(name, ctype, data), 'size': len(data), 'mimeType': ctype,
                  'realName': name, 'checksum': hashlib.md5(data).hexdigest(), 'addedById': req.user['id']}
    attachment['uniqueName'] = unique_name(attachment)
    state.setdefault('messageAttachments', []).append(attachment)
    return {'messageAttachment': {'id': attachment['id'], 'attachment': {
        'url': attachment['url'], 'mimeType': ctype, 'realName': name, 'type': kind}}}


def may_attach(role, attachment_id):
    """An attachment the user uploaded, or one of a message the user sent or received (a forward)."""
    attachment = find('messageAttachments', id=attachment_id)
    return attachment is not None and (attachment.get('addedById') == role['id'] or any(
        attachment_id in m['attachmentIds'] and takes_part(m, role['id']) for m in messages()))


@route('POST', api('message'))
def send_message(req):
    role = req.user
    form = lambda key, default='': str(req.param('Message[%s]' % key, default) or default).strip()
    if form('addedById') != str(role['id']):
        return fail('A message can only be sent in your own name.', 403)
    subject, content = form('subject'), form('content')
    if not subject or not content:
        return fail('A message needs a subject and its content.')
    attachment_ids = ids(form('attachmentIdList'))
    if not all(may_attach(role, a) for a in attachment_ids):
        return fail('An attachment of this message is not yours.')
    message = {'id': new_id(), 'addedById': role['id'], 'subject': subject, 'content': content, 'addedOn': now(),
               'attachmentIds': attachment_ids, 'readBy': [], 'status': 'Active', 'urgent': False,
               'individualIds': [], 'groupIds': [], 'recipientKeys': [], 'studentId': None}
    if form('messageType') == 'Replay':
        thread = [m for m in messages() if m['threadId'] == int(form('threadId', '0') or 0)]
        if not any(takes_part(m, role['id']) for m in thread):
            return fail('This conversation is not yours.', 403)
        root = thread[0]
        participants = {root['addedById']} | {r for m in thread for r in m['recipientIds']} | {m['addedById'] for m in thread}
        chosen = ids(form('recipientIdList'))
        if chosen and not set(chosen) <= participants:
            return fail('A reply goes to those of its conversation.', 403)
        recipients = chosen or [r for r in [root['addedById']] + root['recipientIds'] if r != role['id']]
        message.update({'threadId': root['threadId'], 'type': 'Replay', 'schoolIds': root['schoolIds'],
                        'studentId': int(form('studentId')) if form('studentId').isdigit() else root['studentId']})
    else:
        student_id = form('studentId') or None
        school_list = form('recipientSchoolIdList') or None
        if role['role'] == 'CorporateManager' and form('corporateId') != str(role['corporateId']):
            return fail('This is not your trust.', 403)
        schools = sender_schools(role, student_id, school_list)
        if not schools:
            return fail('You cannot write to this school.', 403)
        allowed = reachable(role, student_id, school_list)
        chosen = ids(form('recipientIdList'))
        if not all(r in allowed for r in chosen):
            return fail('You cannot write to one of the recipients.', 403)
        recipients = list(chosen)
        for group_id in ids(form('groupIdList')):
            group = find('messageGroups', id=group_id)
            if group is None or group['addedById'] != role['id']:
                return fail('One of the groups is not yours.', 403)
            recipients += group['memberIds']
        keys = [k for k in form('recipientKeys').split(',') if k]
        for kind in keys:
            if kind not in roles_of(role):
                return fail('You cannot write to all of %s.' % kind, 403)
            recipients += [e['id'] for e in role_members(role, kind, student_id, school_list)]
        if form('urgentMessage') == '1':
            employee = employee_of(role)
            school = find('schools', id=employee['schoolId']) if employee else None
            if not school or employee['type'] not in school['employeeConfig'].get('enable_emergency_msg', []):
                return fail('You may not send an emergency message.', 403)
            message['urgent'] = True
        message.update({'threadId': message['id'], 'schoolIds': schools, 'individualIds': chosen,
                        'groupIds': ids(form('groupIdList')), 'recipientKeys': keys,
                        'type': 'Broadcast' if keys or form('groupIdList') else '',
                        'studentId': int(student_id) if student_id else None})
    message['recipientIds'] = sorted(set(recipients) - {role['id']}, key=recipients.index)
    if not message['recipientIds']:
        return fail('Please choose at least one recipient.')
    state.setdefault('messages', []).append(message)
    return {'status': 'success', 'message': 'Message sent',
            'data': {'message': {'id': message['id'], 'threadId': message['threadId']}}}


@route('POST', api('group'))
def save_group(req):
    role = req.user
    if str(req.param('Group[addedById]', '')) != str(role['id']):
        return fail('A group can only be saved in your own name.', 403)
    name = str(req.param('Group[name]', '')).strip()
    members = ids(req.param('Group[memberIdList]'))
    if not name or not members:
        return fail('A group needs a name and at least one member.')
    group_id = int(req.param('Group[id]', 0) or 0)
    group = find('messageGroups', id=group_id) if group_id else None
    if group_id and (group is None or group['addedById'] != role['id']):
        return fail('This group is not yours.', 403)
    if any(g['name'].lower() == name.lower() and g is not group for g in rows('messageGroups', addedById=role['id'])):
        return fail('You already have a group named %s.' % name)
    allowed = set()
    for student in students_of_guardian(role['id']) or [None]:
        allowed |= set(reachable(role, student['id'] if student else None))
    if not set(members) <= allowed:
        return fail('You cannot write to one of the members.', 403)
    if group is None:
        group = {'id': new_id(), 'addedById': role['id']}
        state.setdefault('messageGroups', []).append(group)
    group.update({'name': name, 'memberIds': members})
    return {'status': 'success', 'group': {'id': group['id'], 'name': group['name']}}


@route('GET', r'/index\.php/\w+/classList/schoolIdList/(?P<schoolIds>[\d,]+)', hosts=['app.school.example'])
def classes_of_schools(req):
    """The class filter of a corporate manager's parent list: the classes of the chosen schools."""
    if req.user['role'] != 'CorporateManager':
        return fail('Only a corporate manager picks schools.', 403)
    trust = trust_school_ids(req.user)
    classes = []
    for school_id in ids(req.groups['schoolIds']):
        if school_id not in trust:
            return fail('This school is not of your trust.', 403)
        school = find('schools', id=school_id)
        classes += [{'classId': c['id'], 'className': c['name'], 'schoolName': school['name'], 'subjectId': '', 'subjectName': ''}
                    for c in rows('classes', schoolId=school_id)]
    return {'classSubjectList': classes}


# ---- contact list ----------------------------------------------------------------------------

@route('GET', r'/index\.php/\w+/employee/schoolId/(?P<schoolId>\d+)/contactList/1/userRoleId/(?P<userRoleId>\d+)')
def contact_list(req):
    role, school_id = req.user, int(req.groups['schoolId'])
    employee = employee_of(role)
    schools = [employee['schoolId']] if employee else (
        [school_of_student(s) for s in students_of_guardian(role['id'])] if role['role'] == 'Guardian' else trust_school_ids(role))
    if school_id not in schools:
        return fail('This school is not yours.', 403)
    entries = []
    for e in sorted(rows('employees', schoolId=school_id), key=lambda e: e['name']):
        entries.append({'id': e['id'], 'name': e['name'], 'designation': e['designation'],
                        'classInCharge': ', '.join(c['name'] for c in rows('classes', classTeacherId=e['id'])),
                        'mobileNo': e['mobileNo'], 'profilePicUrl': user_of(e['userRoleId']).get('profilePic', '')})
    return {'employeeList': entries}

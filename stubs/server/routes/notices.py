"""Stand-in for the school's backend (not the real server): notices, with their data in seed/notices.json.

- The notice board (JSONUtil.getNotificationListFromJSON): a guardian's for one child
  (notice/studentId/<id>: the notices "For All" of the child's school), a corporate manager's for one
  school of the trust (notice/schoolId/<id>/userRoleId/<id>), an employee's for the school
  (notice/userRoleId/<id>: "For All" and "For Staff"). Grouped by the day of the event (dd-MMM-yyyy),
  latest event first, in pages of 20 notices from the offset; viewByPhoto/1 keeps the notices with
  pictures. A notice carries its first four attachments (the details load the others from offset 4,
  the image viewer all of them) and, for a recipient, its recipient row (noticeRecipientId): the read
  state and reminder that the app sets with PUT noticeRecipient/<id> (NoticeRecipient[status],
  NoticeRecipient[noticeReminder]). A deleted notice stays listed with "contentStatus": "Deleted".
- Composing: the upload of an attachment (multipart, field "file") and the notice ("Notice[...]" form;
  eventDate dd-MM-yyyy). An employee sends to the school when the school lets the employee's type
  compose notices; a corporate manager to chosen schools of the trust (ids or "All"). A notice without
  title or content is refused (422).
- Deleting a notice: its sender only (otherwise "status": "failure", as the app reads it).
- The unread count of the notice tab (a guardian's for the selected child, an employee's).
- /pictures/<name>.png: a small plain picture (one colour, from the name) that stands in for the
  pictures of the seed (notices, homework, magazine, feed).
Seed notices are dated relative to the day the stand-in answers (inDays, postedDaysAgo, time).
"""
import datetime
import email.parser
import email.policy
import hashlib
import mimetypes
import struct
import zlib

from routes.diary import ATTACHMENT_TYPES, fail, now
from standin import UNREAD_COUNTERS, api, find, new_id, route, rows, state, store_file

PAGE = 20
SHOWN = 4
TIME_FORMAT = '%Y-%m-%d %H:%M:%S'


def prepared(notice):
    """The notice with its dates; a seed notice's relative days are fixed on first use."""
    if 'eventDate' not in notice:
        today = datetime.date.today()
        notice['eventDate'] = (today + datetime.timedelta(days=notice.pop('inDays', 0))).isoformat()
        posted = today - datetime.timedelta(days=notice.pop('postedDaysAgo', 0))
        notice['addedOn'] = posted.isoformat() + ' ' + notice.pop('time', '08:00') + ':00'
        notice['updatedOn'] = notice['addedOn']
    return notice


def notices():
    return [prepared(n) for n in rows('notices')]


def ids(csv):
    return [int(i) for i in str(csv or '').split(',') if i.strip().isdigit()]


def user_name(user_role_id):
    role = find('userRoles', id=user_role_id)
    user = find('users', id=role['userId']) if role else None
    return user['name'] if user else ''


def employee_of(role):
    return find('employees', id=role.get('employeeId')) if role and role['role'] == 'Employee' else None


def child_of(role, student_id):
    """The guardian's child of that id, or None."""
    student = find('students', id=student_id)
    return student if student and role['role'] == 'Guardian' and role['id'] in student['guardianRoleIds'] else None


def school_of(student):
    return find('classes', id=student['classId'])['schoolId']


def trust_school_ids(role):
    return [s['id'] for s in rows('schools', corporateId=role.get('corporateId'))]


def reaches(notice, role, child=None):
    """Whether the notice is on the board of the user role (a guardian's: for that child)."""
    if role['role'] == 'Guardian':
        return child is not None and notice['type'] == 'For All' and school_of(child) in notice['schoolIds']
    if role['role'] == 'Employee':
        return employee_of(role)['schoolId'] in notice['schoolIds']
    return False


def may_see(role, notice):
    """Whether the user role may open the notice (and its attachments)."""
    if role['role'] == 'CorporateManager':
        return any(i in trust_school_ids(role) for i in notice['schoolIds'])
    if role['role'] == 'Guardian':
        return any(reaches(notice, role, s) for s in state['students'] if role['id'] in s['guardianRoleIds'])
    return reaches(notice, role)


def recipient(notice, role, child=None, create=True):
    """The recipient row of the notice for the user role (and child): its read state and reminder."""
    student_id = child['id'] if child else None
    row = find('noticeRecipients', noticeId=notice['id'], userRoleId=role['id'], studentId=student_id)
    if row is None and create:
        row = {'id': new_id(), 'noticeId': notice['id'], 'userRoleId': role['id'], 'studentId': student_id,
               'status': 'Unread', 'noticeReminder': 0}
        state.setdefault('noticeRecipients', []).append(row)
    return row


def attachment_entry(attachment):
    return {'attachment': {'type': attachment['type'], 'url': attachment['url'], 'compressedUrl': attachment['url'],
                           'realName': attachment['realName'],
                           'uniqueName': '%d-%s' % (attachment['id'], attachment['realName']),
                           'mimeType': attachment['mimeType'], 'fileSize': attachment.get('size', 0),
                           'checksum': attachment.get('checksum') or hashlib.md5(attachment['url'].encode()).hexdigest()}}


def attachments_of(notice):
    return [find('noticeAttachments', id=a) for a in notice['attachmentIds']]


def shown(time_text, pattern):
    return datetime.datetime.strptime(time_text, TIME_FORMAT).strftime(pattern)


def notice_entry(notice, recipient_row):
    """A notice as the board reads it; upcoming: the event is after today."""
    entry = {'id': notice['id'], 'contentStatus': notice['status'], 'title': notice['title'],
             'content': notice['content'], 'addedBy': user_name(notice['addedById']), 'addedById': notice['addedById'],
             'upcoming': notice['eventDate'] > datetime.date.today().isoformat(),
             'eventDate': notice['eventDate'], 'time': shown(notice['addedOn'], '%I:%M %p'),
             'lastUpdatedDate': shown(notice['updatedOn'], '%d-%b-%Y %I:%M %p'),
             'attachments': [attachment_entry(a) for a in attachments_of(notice)[:SHOWN]]}
    if recipient_row:
        entry.update({'noticeRecipientId': recipient_row['id'], 'status': recipient_row['status'],
                      'noticeReminder': recipient_row['noticeReminder']})
    return entry


def board(req, items):
    """{"noticeList": {"<dd-MMM-yyyy>": [entries]}}: one page of (notice, entry) pairs, latest event first."""
    items = sorted(items, key=lambda item: (item[0]['eventDate'], item[0]['id']), reverse=True)
    if req.param('viewByPhoto') == '1':
        items = [item for item in items if any(a['type'] == 'Image' for a in attachments_of(item[0]))]
    offset = int(req.param('offset', 0))
    days = {}
    for notice, entry in items[offset:offset + PAGE]:
        days.setdefault(datetime.date.fromisoformat(notice['eventDate']).strftime('%d-%b-%Y'), []).append(entry)
    return {'noticeList': days}


@route('GET', api('notice'))
def notice_board(req):
    user = req.user
    if req.param('studentId') is not None:
        child = child_of(user, int(req.param('studentId')))
        if child is None:
            return fail('This student is not yours.', 403)
        return board(req, [(n, notice_entry(n, recipient(n, user, child))) for n in notices() if reaches(n, user, child)])
    if user['role'] == 'CorporateManager':
        school_id = int(req.param('schoolId', 0))
        if school_id not in trust_school_ids(user):
            return fail('This school is not of your trust.', 403)
        return board(req, [(n, notice_entry(n, None)) for n in notices() if school_id in n['schoolIds']])
    if user['role'] == 'Employee':
        return board(req, [(n, notice_entry(n, recipient(n, user))) for n in notices() if reaches(n, user)])
    return fail('Choose a student.', 403)


@route('PUT', r'/index\.php/\w+/noticeRecipient/(?P<id>\d+)')
def update_recipient(req):
    row = find('noticeRecipients', id=int(req.groups['id']))
    if row is None or row['userRoleId'] != req.user['id']:
        return fail('This notice is not on your board.', 404)
    status, reminder = req.param('NoticeRecipient[status]'), req.param('NoticeRecipient[noticeReminder]')
    if status is not None:
        if status not in ('Read', 'Unread'):
            return fail('Unknown status: ' + status)
        row['status'] = status
    if reminder is not None:
        row['noticeReminder'] = 1 if str(reminder) == '1' else 0
    return {'status': 'success', 'message': 'Updated', 'noticeRecipient': dict(row)}


@route('GET', api('noticeAttachment'))
def notice_attachments(req):
    notice = find('notices', id=int(req.param('noticeId', 0)))
    if notice is None or not may_see(req.user, notice):
        return fail('This notice is not on your board.', 404)
    offset = int(req.param('offset', 0))
    return {'noticeAttachment': [attachment_entry(a) for a in attachments_of(notice)[offset:]]}


def uploaded_file(req, field):
    """(name, content type, data) of a multipart file field. The app's boundary ("*****<time>*****") is
    not a token that the shared parser's HTTP policy accepts, so a body it could not split is read here
    again with the lenient one."""
    if field in req.files:
        return req.files[field]
    ctype = req.headers.get('Content-Type', '')
    if req.body and 'multipart/form-data' in ctype:
        message = email.parser.BytesParser(policy=email.policy.compat32).parsebytes(
            b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + req.body)
        for part in (message.get_payload() if message.is_multipart() else []):
            if part.get_param('name', header='content-disposition') == field and part.get_filename() is not None:
                return part.get_filename(), part.get_content_type(), part.get_payload(decode=True) or b''
    return None, None, None


@route('POST', api('noticeAttachment'))
def upload_attachment(req):
    name, ctype, data = uploaded_file(req, 'file')
    if not name:
        return fail('No file was sent.', 400)
    if not data:
        return fail('The file is corrupted.', 406)
    if ctype in ('', 'application/octet-stream'):
        ctype = mimetypes.guess_type(name)[0] or ctype
    kind = {'image': 'Image', 'audio': 'Audio', 'video': 'Video'}.get(ctype.split('/')[0]) or ATTACHMENT_TYPES.get(ctype)
    if kind is None:
        return fail('This kind of file cannot be attached.', 415)
    url = store_file(name, ctype, data)
    attachment = {'id': new_id(), 'type': kind, 'url': url, 'mimeType': ctype, 'realName': name, 'size': len(data),
                  'checksum': hashlib.md5(data).hexdigest(), 'uploadedById': req.user['id']}
    state.setdefault('noticeAttachments', []).append(attachment)
    return {'noticeAttachment': {'id': attachment['id'], 'attachment': {'url': url, 'mimeType': ctype, 'realName': name,
                                                                         'type': kind}}}


def sending_schools(req):
    """The schools the user role sends the notice to, or a refusal."""
    user = req.user
    if user['role'] == 'Employee':
        employee = employee_of(user)
        config = find('schools', id=employee['schoolId'])['employeeConfig']
        if not config.get('notice_compose') or employee['type'] in (config.get('disable_notice_compose_for_employee') or []):
            return fail('You may not send notices.', 403)
        return [employee['schoolId']]
    if user['role'] == 'CorporateManager':
        if str(req.param('Notice[corporateId]')) != str(user['corporateId']):
            return fail('This is not your trust.', 403)
        allowed = trust_school_ids(user)
        school_ids = allowed if req.param('Notice[schoolIdList]') == 'All' else ids(req.param('Notice[schoolIdList]'))
        if not school_ids or any(i not in allowed for i in school_ids):
            return fail('Choose schools of your trust.', 403)
        return school_ids
    return fail('You may not send notices.', 403)


@route('POST', api('notice'))
def post_notice(req):
    title, content = (req.param('Notice[title]') or '').strip(), (req.param('Notice[content]') or '').strip()
    if not title:
        return fail('Event Name cannot be blank.')
    if not content:
        return fail('Notice content cannot be blank.')
    try:
        event = datetime.datetime.strptime(req.param('Notice[eventDate]') or '', '%d-%m-%Y').date()
    except ValueError:
        return fail('The event date is not a date (dd-MM-yyyy).')
    school_ids = sending_schools(req)
    if isinstance(school_ids, tuple):
        return school_ids
    attachment_ids = ids(req.param('Notice[attachmentIdList]'))
    for attachment_id in attachment_ids:
        attachment = find('noticeAttachments', id=attachment_id)
        if attachment is None or attachment.get('uploadedById') != req.user['id']:
            return fail('An attachment of the notice is missing; attach it again.')
    time = now()
    notice = {'id': new_id(), 'schoolIds': school_ids, 'type': 'For Staff' if req.param('Notice[type]') == 'For Staff' else 'For All',
              'title': title, 'content': content, 'eventDate': event.isoformat(), 'addedOn': time, 'updatedOn': time,
              'addedById': req.user['id'], 'attachmentIds': attachment_ids, 'status': 'Active'}
    state.setdefault('notices', []).append(notice)
    if req.user['role'] == 'Employee':
        recipient(notice, req.user)['status'] = 'Read'  # the sender has read it
    return {'status': 'success', 'message': 'The notice was sent.', 'notice': {'id': notice['id']}}


@route('DELETE', r'/api/notice/(?P<id>\d+)')
def delete_notice(req):
    notice = find('notices', id=int(req.groups['id']))
    if notice is None or notice['status'] == 'Deleted':
        return {'status': 'failure', 'message': 'This notice does not exist.'}
    if notice['addedById'] != req.user['id']:
        return {'status': 'failure', 'message': 'Only the sender can delete this notice.'}
    notice.update({'status': 'Deleted', 'updatedOn': now()})
    return {'status': 'success', 'message': 'The notice was deleted.'}


def unread_notices(user_role_id, student_id):
    """The notices on the board (a guardian's: of the selected child) that the user has not read."""
    role = find('userRoles', id=user_role_id)
    if role is None or role['role'] == 'CorporateManager':
        return 0
    child = child_of(role, student_id) if role['role'] == 'Guardian' else None
    count = 0
    for notice in notices():
        if notice['status'] != 'Deleted' and reaches(notice, role, child):
            row = recipient(notice, role, child, create=False)
            count += row is None or row['status'] != 'Read'
    return count


UNREAD_COUNTERS['notice'] = unread_notices


def plain_png(name, size=48):
    """A PNG of one colour, which the name chooses."""
    colour = hashlib.md5(name.encode()).digest()[:3]
    raw = b''.join(b'\x00' + colour * size for _ in range(size))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


@route('GET', r'/pictures/(?P<name>[\w./-]+)\.png', auth=False)
def picture(req):
    return 200, plain_png(req.groups['name']), 'image/png'

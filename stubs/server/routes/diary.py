"""Stand-in for the school's backend (not the real server): the class diary, with its data in
seed/diary.json.

- Writing: the students of classes (the composer's student picker), the classes of schools (a corporate
  manager picks schools first), the upload of an attachment (multipart, field "file") and the diary
  itself ("Diary[...]" form). A diary goes to classes (ids or "All": the sender's classes, or every class
  of the chosen schools) and to students of those classes (ids or "All"); one addressed to a student
  outside its classes, to a class the sender may not write to, or without content is refused (422).
- Reading: a class's diary (staff) and a student's diary (the guardian), grouped by the day it was
  sent (dd-MMM-yy, newest first) in pages of 20 from an offset, or ("since": diaryId/<least id the app
  holds>/lastUpdateDate/<time>/newRecord/1) what was added or changed since then; server_time is when
  the entry last changed, so a deleted diary ("contentStatus": "Deleted") or a read mark comes again.
- A guardian's read mark (PUT studentDiary/<id>; readViaPush=1 when opened from a push), the sender's
  delete, and the delivery report of a diary for one of its classes: each recipient of that class with
  the time it was sent and, once read, the time and way it was read.
- A listed attachment's id is that of the diary's link to it (diaryAttachmentLinks), so a forwarded diary's
  attachment has an id of its own; a diary names its attachments by upload id or by link id.
- The guardian's unread count of the diary tab.
Seed diaries are dated relative to the day the stand-in answers (daysAgo, time); readBy lists the
students who have read one. Seed attachments (diaryAttachments) have their files in the seed's files.
"""
import datetime
import email.parser
import email.policy
import hashlib
import mimetypes
import re

from standin import UNREAD_COUNTERS, api, find, new_id, route, rows, state, store_file

PAGE = 20
TIME_FORMAT = '%Y-%m-%d %H:%M:%S'
WRITING_HOST = ['app.diary-portal.example']
READ_VIA = {'App': 'Read in the app', 'Push': 'Read from a notification'}
ATTACHMENT_TYPES = {'application/pdf': 'PDF', 'application/msword': 'DOC',
                    'application/vnd.openxmlformats-officedocument.wordprocessingml.document': 'DOCX'}


def fail(message, status=422):
    return status, {'status': 'failure', 'message': message, 'error': {'errorMessage': message}}


def now():
    return datetime.datetime.now().replace(microsecond=0).strftime(TIME_FORMAT)


def prepared(diary):
    """The diary with its times; a seed diary's relative time is fixed on first use."""
    if 'addedOn' not in diary:
        day = datetime.date.today() - datetime.timedelta(days=diary.pop('daysAgo', 0))
        diary['addedOn'] = day.isoformat() + ' ' + diary.pop('time', '08:00') + ':00'
        diary['updatedOn'] = diary['addedOn']
    return diary


def diaries():
    """Every diary, oldest first, each with a row per recipient (its read state). The rows are made in
    the diaries' order, so a student's rows are numbered in the order the diaries were sent."""
    result = sorted(rows('diaries'), key=lambda d: d['id'])
    for diary in result:
        prepared(diary)
        for student_id in diary['studentIds']:
            if find('studentDiaries', diaryId=diary['id'], studentId=student_id) is None:
                row = {'id': new_id(), 'diaryId': diary['id'], 'studentId': student_id, 'status': 'Unread', 'readVia': '', 'readOn': None}
                if student_id in diary.get('readBy', []):  # read in the seed, an hour after it was sent
                    read_on = datetime.datetime.strptime(diary['addedOn'], TIME_FORMAT) + datetime.timedelta(hours=1)
                    row.update({'status': 'Read', 'readVia': READ_VIA['App'], 'readOn': read_on.strftime(TIME_FORMAT)})
                state.setdefault('studentDiaries', []).append(row)
    return result


def student_diary(diary, student_id):
    return find('studentDiaries', diaryId=diary['id'], studentId=student_id)


def employee_of(user):
    return find('employees', id=user.get('employeeId')) if user and user['role'] == 'Employee' else None


def writable_classes(user):
    """The classes a user may write to: a teacher the classes taught or led, other staff (not supporting
    staff) every class of the school, a corporate manager every class of the trust's schools."""
    employee = employee_of(user)
    if employee:
        if employee['type'] == 'SupportingStaff':
            return []
        school_classes = rows('classes', schoolId=employee['schoolId'])
        if employee['type'] != 'Teacher':
            return school_classes
        return [c for c in school_classes if c.get('classTeacherId') == employee['id']
                or any(s.get('teacherId') == employee['id'] for s in c['subjects'])]
    if user and user['role'] == 'CorporateManager':
        return [c for s in rows('schools', corporateId=user['corporateId']) for c in rows('classes', schoolId=s['id'])]
    return []


def can_see_class(user, class_id):
    """Staff of the class's school and the corporate manager of its trust."""
    school_class = find('classes', id=class_id)
    if school_class is None:
        return False
    employee = employee_of(user)
    if employee:
        return employee['schoolId'] == school_class['schoolId']
    school = find('schools', id=school_class['schoolId'])
    return user['role'] == 'CorporateManager' and school['corporateId'] == user.get('corporateId')


def ids(csv):
    return [int(v) for v in str(csv or '').split(',') if v.strip()]


def sender_name(diary):
    role = find('userRoles', id=diary['addedById'])
    user = find('users', id=role['userId']) if role else None
    return user['name'] if user else ''


def recipient_details(diary):
    """"5 A: All students" or "5 A: Anu Nair, Rahul Iyer", one part per class."""
    parts = []
    for class_id in diary['classIds']:
        school_class = find('classes', id=class_id)
        in_class = [s for s in rows('students', classId=class_id)]
        chosen = [s for s in in_class if s['id'] in diary['studentIds']]
        if not chosen:
            continue
        names = 'All students' if len(chosen) == len(in_class) else ', '.join(s['name'] for s in chosen)
        parts.append(school_class['name'] + ': ' + names)
    return '; '.join(parts)


def attachment_link(diary, attachment_id):
    """The diary's link to an attachment: each diary that carries it (a forward carries its original's) has its
    own, whose id the lists give as the attachment's (the app keys its store on it)."""
    link = find('diaryAttachmentLinks', diaryId=diary['id'], attachmentId=attachment_id)
    if link is None:
        link = {'id': new_id(), 'diaryId': diary['id'], 'attachmentId': attachment_id}
        state.setdefault('diaryAttachmentLinks', []).append(link)
    return link


def attachment_id_of(posted_id):
    """The attachment that the app names in a diary: by an upload's id, or by a listed diary's link (a forward)."""
    link = find('diaryAttachmentLinks', id=posted_id)
    return link['attachmentId'] if link else posted_id


def attachment_entry(attachment, link):
    return {'id': link['id'], 'status': 'Active',
            'attachment': {'type': attachment['type'], 'url': attachment['url'], 'compressedUrl': attachment['url'],
                           'fileSize': attachment['size'], 'uniqueName': attachment['uniqueName'],
                           'mimeType': attachment['mimeType'], 'realName': attachment['realName'],
                           'checksum': attachment['checksum']}}


def shown(time_text, pattern):
    return datetime.datetime.strptime(time_text, TIME_FORMAT).strftime(pattern)


def diary_entry(diary):
    """A diary as the lists read it (JSONUtil.getGroupedDiaryList and the fragments' Room store)."""
    return {'id': diary['id'], 'subject': diary['subject'], 'content': diary['content'], 'from': sender_name(diary),
            'addedById': diary['addedById'], 'recipientDetails': recipient_details(diary),
            'contentStatus': diary['status'], 'time': shown(diary['addedOn'], '%I:%M %p'),
            'server_time': diary['updatedOn'],
            'attachments': [attachment_entry(find('diaryAttachments', id=a), attachment_link(diary, a)) for a in diary['attachmentIds']]}


def grouped(entries):
    """{"<dd-MMM-yy>": [entries of that day]} from (diary, entry) pairs, newest first."""
    days = {}
    for diary, entry in entries:
        days.setdefault(shown(diary['addedOn'], '%d-%b-%y'), []).append(entry)
    return {'diary': days}


def page(items, req):
    """items: (id, diary, entry, last change). Newest first; "since" gives what changed from
    lastUpdateDate on among the ids the app holds (diaryId: the least) and newer ones, otherwise a page
    of 20 from the offset."""
    items = sorted(items, key=lambda item: item[0], reverse=True)
    if req.param('newRecord') == '1':
        least, since = int(req.param('diaryId', 0)), str(req.param('lastUpdateDate', ''))
        items = [item for item in items if item[0] >= least and item[3] >= since]
    else:
        offset = int(req.param('offset', 0))
        items = items[offset:offset + PAGE]
    return grouped((diary, entry) for _, diary, entry, _ in items)


@route('GET', api('diary'))
def class_diary(req):
    if req.param('deliveryReport') == '1':
        return delivery_report(req)
    class_id = int(req.param('schoolClassId', 0))
    if not can_see_class(req.user, class_id):
        return fail('This class is not of your school.', 403)
    return page([(d['id'], d, diary_entry(d), d['updatedOn']) for d in diaries() if class_id in d['classIds']], req)


def delivery_report(req):
    diary = next((d for d in diaries() if d['id'] == int(req.param('id', 0))), None)
    if diary is None:
        return fail('No such diary.', 404)
    if diary['addedById'] != req.user['id'] and not any(can_see_class(req.user, c) for c in diary['classIds']):
        return fail('This diary is not of your school.', 403)
    class_id = int(req.param('schoolClassId', 0))
    school_class = find('classes', id=class_id)
    report = []
    for student in rows('students', classId=class_id):
        if student['id'] not in diary['studentIds']:
            continue
        row = student_diary(diary, student['id'])
        read_on = row['readOn'] or diary['addedOn']
        report.append({'studentId': student['id'], 'studentName': student['name'], 'mobileNo': student['mobileNo'],
                       'className': school_class['name'], 'profilePic': student.get('profilePic', ''),
                       'addedDate': shown(diary['addedOn'], '%d-%b-%y'), 'addedTime': shown(diary['addedOn'], '%I:%M %p'),
                       'updatedDate': shown(read_on, '%d-%b-%y'), 'updatedTime': shown(read_on, '%I:%M %p'),
                       'status': row['status'], 'readVia': row['readVia']})
    class_list = [{'id': c, 'name': find('classes', id=c)['name']} for c in diary['classIds']]
    return {'diary': {'deliveryReport': report, 'classList': class_list}}


@route('GET', api('studentDiary'))
def student_diary_list(req):
    student = find('students', id=int(req.param('studentId', 0)))
    if student is None or req.user['role'] != 'Guardian' or req.user['id'] not in student['guardianRoleIds']:
        return fail('This student is not yours.', 403)
    items = []
    for diary in diaries():
        if student['id'] not in diary['studentIds']:
            continue
        row = student_diary(diary, student['id'])
        changed = max(diary['updatedOn'], row['readOn'] or '')
        entry = dict(diary_entry(diary), id=row['id'], diaryId=diary['id'], status=row['status'], readVia=row['readVia'],
                     server_time=changed)
        items.append((row['id'], diary, entry, changed))
    return page(items, req)


@route('PUT', r'/index\.php/\w+/studentDiary/(?P<id>\d+)')
def mark_read(req):
    row = find('studentDiaries', id=int(req.groups['id']))
    student = find('students', id=row['studentId']) if row else None
    if student is None or req.user['role'] != 'Guardian' or req.user['id'] not in student['guardianRoleIds']:
        return fail('This diary is not yours.', 403)
    if req.param('StudentDiary[status]') == 'Read' and row['status'] != 'Read':
        row.update({'status': 'Read', 'readOn': now(),
                    'readVia': READ_VIA['Push' if req.param('StudentDiary[readViaPush]') == '1' else 'App']})
    return {'status': 'success', 'studentDiary': {'id': row['id'], 'status': row['status']}}


@route('DELETE', r'/api/diary/(?P<id>\d+)')
def delete_diary(req):
    diary = find('diaries', id=int(req.groups['id']))
    if diary is None:
        return {'status': 'failure', 'message': 'This diary no longer exists.'}
    if diary['addedById'] != req.user['id']:
        return {'status': 'failure', 'message': 'Only the sender can delete a diary.'}
    prepared(diary).update({'status': 'Deleted', 'updatedOn': now()})
    return {'status': 'success', 'message': 'The diary was deleted.'}


@route('GET', r'/index\.php/\w+/student/schoolClassIdList/(?P<classIds>[\d,]+)/userRoleId/(?P<userRoleId>\d+)', hosts=WRITING_HOST)
def students_of_classes(req):
    students = []
    for class_id in ids(req.groups['classIds']):
        if not can_see_class(req.user, class_id):
            return fail('This class is not of your school.', 403)
        school_class = find('classes', id=class_id)
        students += [{'id': s['id'], 'admissionNo': s['admnNo'], 'name': s['name'], 'profilePic': s.get('profilePic', ''),
                      'compressedProfilePic': s.get('profilePic', ''), 'mobileNo': s['mobileNo'], 'rollNo': s['rollNo'],
                      'classNameToDisplay': school_class['name']} for s in rows('students', classId=class_id)]
    return {'studentList': students}


@route('GET', r'/index\.php/\w+/classList/schoolIdList/(?P<schoolIds>[\d,]+)', hosts=WRITING_HOST)
def classes_of_schools(req):
    """The corporate manager's class picker: the classes of the chosen schools of the trust."""
    classes = []
    for school_id in ids(req.groups['schoolIds']):
        school = find('schools', id=school_id)
        if school is None or req.user['role'] != 'CorporateManager' or school['corporateId'] != req.user['corporateId']:
            return fail('This school is not of your trust.', 403)
        classes += [{'classId': c['id'], 'className': c['name'], 'schoolName': school['name'], 'subjectId': '', 'subjectName': ''}
                    for c in rows('classes', schoolId=school_id)]
    return {'classSubjectList': classes}


def uploaded_file(req):
    """The multipart part "file": (name, content type, bytes). The app's boundary holds '*', which
    Request's parser takes for no boundary; the body is then read again with the boundary quoted."""
    if 'file' not in req.files and 'multipart/form-data' in req.headers.get('Content-Type', ''):
        ctype = re.sub(r'boundary=([^";]+)', r'boundary="\1"', req.headers['Content-Type'])
        message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + req.body)
        for part in message.iter_parts():
            if part.get_param('name', header='content-disposition') == 'file' and part.get_filename() is not None:
                return part.get_filename(), part.get_content_type(), part.get_payload(decode=True) or b''
    return req.files.get('file', (None, None, None))


@route('POST', api('diaryAttachment'))
def upload_attachment(req):
    name, ctype, data = uploaded_file(req)
    if not name:
        return fail('No file was sent.', 400)
    if not data:
        return fail('The file is empty.', 406)
    if ctype == 'application/octet-stream':  # a device that does not know the type: by the file's name
        ctype = mimetypes.guess_type(name)[0] or ctype
    major = ctype.split('/')[0]
    kind = {'image': 'Image', 'audio': 'Audio', 'video': 'Video'}.get(major) or ATTACHMENT_TYPES.get(ctype)
    if kind is None:
        return fail('This kind of file cannot be attached.', 415)
    url = store_file(name, ctype, data)
    attachment = {'id': new_id(), 'type': kind, 'url': url, 'size': len(data), 'mimeType': ctype, 'realName': name,
                  'uniqueName': url.rsplit('/', 2)[-2] + '-' + name,
                  'checksum': hashlib.md5(data).hexdigest(), 'addedById': req.user['id']}
    state.setdefault('diaryAttachments', []).append(attachment)
    return {'diaryAttachment': {'id': attachment['id'], 'attachment': {'url': url, 'mimeType': ctype, 'realName': name, 'type': kind}}}


@route('POST', api('diary'))
def post_diary(req):
    content, subject = (req.param('Diary[content]') or '').strip(), (req.param('Diary[subject]') or '').strip()
    if not content or not subject:
        return fail('A diary needs a subject and its content.')
    allowed = writable_classes(req.user)
    if req.user['role'] == 'CorporateManager':
        if str(req.param('Diary[corporateId]')) != str(req.user['corporateId']):
            return fail('This is not your trust.', 403)
        school_ids = ids(req.param('Diary[recipientSchoolIdList]'))
        allowed = [c for c in allowed if c['schoolId'] in school_ids]
    class_list = req.param('Diary[recipientClassIdList]', '')
    if class_list == 'All':
        school_classes = allowed
    else:
        school_classes = [find('classes', id=i) for i in ids(class_list)]
        for i, school_class in zip(ids(class_list), school_classes):
            if school_class is None or school_class not in allowed:
                return fail('You cannot write to the class %s.' % (school_class['name'] if school_class else i), 403)
    if not school_classes:
        return fail('Choose the classes the diary goes to.')
    class_ids = [c['id'] for c in school_classes]
    student_list = req.param('Diary[recipientStudentIdList]', '')
    if student_list == 'All':
        student_ids = [s['id'] for s in state['students'] if s['classId'] in class_ids]
    else:
        student_ids = ids(student_list)
        for student_id in student_ids:
            student = find('students', id=student_id)
            if student is None or student['classId'] not in class_ids:
                return fail('%s is not in the chosen classes.' % (student['name'] if student else 'A student'))
    if not student_ids:
        return fail('Choose the students the diary goes to.')
    attachment_ids = [attachment_id_of(a) for a in ids(req.param('Diary[diaryAttachmentIdList]'))]
    if any(find('diaryAttachments', id=a) is None for a in attachment_ids):
        return fail('An attachment of the diary is missing; attach it again.')
    time = now()
    diaries()  # the rows of the diaries before this one come first
    diary = {'id': new_id(), 'addedById': req.user['id'], 'classIds': class_ids, 'studentIds': student_ids,
             'subject': subject, 'content': content, 'submissionDate': req.param('Diary[submissionDate]', ''),
             'attachmentIds': attachment_ids, 'status': 'Active', 'addedOn': time, 'updatedOn': time}
    state.setdefault('diaries', []).append(diary)
    diaries()
    return {'status': 'success', 'message': 'The diary was sent.', 'diary': {'id': diary['id']}}


def unread_diaries(user_role_id, student_id):
    """The guardian's unread diaries of the selected student (0 for anyone else)."""
    student = find('students', id=student_id)
    if student is None or user_role_id not in student['guardianRoleIds']:
        return 0
    return sum(1 for d in diaries() if student_id in d['studentIds'] and d['status'] != 'Deleted'
               and student_diary(d, student_id)['status'] == 'Unread')


UNREAD_COUNTERS['diary'] = unread_diaries

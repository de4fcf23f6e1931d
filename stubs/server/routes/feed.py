"""Stand-in for the school's backend (not the real server): the school magazine and the feed, with their
data in seed/feed.json.

- Magazine: the types (names; the app numbers them in order), the entries of a type for the signed-in
  user role (magazine/userRoleId/<id>/type/<type>: those of the role's schools, newest first), one
  entry in full (magazine/userRoleId/<id>/magazineId/<id>/detailedView/1) and the entry before or after
  one in that list (.../id/<id>/detailedView/1/navigateTo/previous|next/type/<type>; past either end
  the list is empty, and the app keeps the entry it shows). An entry in full: its text, the student
  and class, who added it, and its pictures.
- Feed (feedApi/feed/schoolId/<id>/offset/<n>/userType/<type>, JSONUtil.getFeedsFromResponse): the
  items for the school and user type, newest first, 20 from the offset; a guest (no session) gets the
  public items. An article's pages (HTML, parenteyeFeedArticle/feedId/<id>) and a greeting with its
  pictures (parenteyeFeedGreeting/feedId/<id>) are open to guests too; the questions of a quiz or a
  survey are in the app.
- The quotes of the day of a school (parentEyeApi/quotes/schoolId/<id>, JSONUtil.getQuoteFromResponse), for a
  user role of that school: {"Quotes": [{"id", "quote", "author"}]}; the app shows one a day in its reminder.
Pictures are served by /pictures/<name>.png (routes/notices.py).
"""
from standin import api, find, route, rows, state

PAGE = 20
MAGAZINE_HOST = 'https://app.school-portal.example'
FEED_HOST = 'https://app.schoolfeed.example'


def picture_url(host, name):
    return '%s/pictures/%s.png' % (host, name)


def school_ids_of(role):
    """The schools of a user role: a guardian's children's, an employee's, a corporate manager's trust's."""
    if role['role'] == 'Guardian':
        return {find('classes', id=s['classId'])['schoolId'] for s in state['students'] if role['id'] in s['guardianRoleIds']}
    if role['role'] == 'Employee':
        return {find('employees', id=role['employeeId'])['schoolId']}
    return {s['id'] for s in rows('schools', corporateId=role.get('corporateId'))}


def user_name(user_role_id):
    role = find('userRoles', id=user_role_id)
    user = find('users', id=role['userId']) if role else None
    return user['name'] if user else ''


def magazines_of(role, magazine_type):
    schools = school_ids_of(role)
    return sorted((m for m in rows('magazines', type=magazine_type) if m['schoolId'] in schools),
                  key=lambda m: m['id'], reverse=True)


def magazine_entry(magazine):
    student = find('students', id=magazine['studentId'])
    school_class = find('classes', id=student['classId'])
    profile_pic = picture_url(MAGAZINE_HOST, 'students/%d' % student['id'])
    return {'id': magazine['id'], 'title': magazine['title'], 'studentName': student['name'],
            'studentClass': school_class['name'], 'profilePic': profile_pic}


def magazine_in_full(magazine):
    entry = magazine_entry(magazine)
    entry.update({'description': magazine['description'], 'addedBy': user_name(magazine['addedById']),
                  'type': magazine['type'], 'compressedProfilePic': entry['profilePic'],
                  'attachments': [{'attachment': {'type': 'Image', 'url': picture_url(MAGAZINE_HOST, p),
                                                  'compressedUrl': picture_url(MAGAZINE_HOST, p)}}
                                  for p in magazine['pictures']]})
    return entry


@route('GET', api('magazineTypes'))
def magazine_types(req):
    return {'magazineTypes': state['magazineTypes']}


@route('GET', api('magazine'))
def magazine(req):
    if req.param('magazineId') is not None:
        shown = find('magazines', id=int(req.param('magazineId')))
        if shown is None or shown['schoolId'] not in school_ids_of(req.user):
            return {'magazine': []}
        return {'magazine': [magazine_in_full(shown)]}
    entries = magazines_of(req.user, req.param('type', ''))
    if req.param('navigateTo') is not None:
        position = next((i for i, m in enumerate(entries) if m['id'] == int(req.param('id') or 0)), None)
        if position is None:
            return {'magazine': []}
        position += -1 if req.param('navigateTo') == 'previous' else 1
        return {'magazine': [magazine_in_full(entries[position])] if 0 <= position < len(entries) else []}
    return {'magazine': [magazine_entry(m) for m in entries]}


def feed_entry(feed):
    entry = {'id': feed['id'], 'type': feed['type'], 'feed_label': feed['label'], 'status': 'Active',
             'isPublic': 1 if feed['public'] else 0}
    if feed.get('picture'):
        entry['attachment_url'] = {'attachment': {'type': 'Image', 'url': picture_url(FEED_HOST, feed['picture'])}}
    return entry


@route('GET', api('feed'), auth=False)
def feed_list(req):
    school_id, user_type = int(req.param('schoolId') or 0), req.param('userType') or ''
    if req.user is None:
        items = [f for f in state['feeds'] if f['public']]
    else:
        items = [f for f in state['feeds'] if (not f['schoolIds'] or school_id in f['schoolIds'])
                 and (not f['userTypes'] or user_type in f['userTypes'])]
    items = sorted(items, key=lambda f: f['id'], reverse=True)
    offset = int(req.param('offset') or 0)
    return {'ParentEyeFeed': [feed_entry(f) for f in items[offset:offset + PAGE]]}


@route('GET', api('parenteyeFeedArticle'), auth=False)
def feed_article(req):
    feed = find('feeds', id=int(req.param('feedId') or 0), type='Article')
    pages = feed['pages'] if feed else []
    return {'ParenteyeFeedArticle': [{'Id': i + 1, 'Text': text} for i, text in enumerate(pages)]}


@route('GET', api('parenteyeFeedGreeting'), auth=False)
def feed_greeting(req):
    feed = find('feeds', id=int(req.param('feedId') or 0), type='Greetings')
    if feed is None:
        return {'ParenteyeFeedGreetings': []}
    greeting = feed['greeting']
    pictures = [picture_url(FEED_HOST, p) for p in greeting['pictures']]
    return {'ParenteyeFeedGreetings': [{
        'Id': feed['id'], 'title': greeting['title'], 'content': greeting['content'],
        'attachement_url': pictures[0] if pictures else '', 'addedOnDate': '',
        'attachments': [{'attachment': {'type': 'Image', 'url': url, 'compressedUrl': url,
                                        'realName': url.rsplit('/', 1)[1], 'uniqueName': '%d-%s' % (feed['id'], url.rsplit('/', 1)[1]),
                                        'mimeType': 'image/png'}} for url in pictures]}]}


@route('GET', api('quotes'))
def quotes(req):
    school_id = int(req.param('schoolId') or 0)
    if school_id not in school_ids_of(req.user):
        return 403, {'status': 'failure', 'message': 'Not a school of yours.'}
    return {'Quotes': [{'id': q['id'], 'quote': q['quote'], 'author': q['author']} for q in rows('quotes', schoolId=school_id)]}

"""Stand-in for the school's backend (not the real server): the tracking of the school buses, with its data in
seed/transport.json.

- A student's bus and its latest position (GET trackerApi/latestLocation/studentId/<id>;
  JSONUtil.getLatestLocationFromJson and getBusDetailsFromJson): for a guardian of the student or the staff of
  its school (others 403). {"location": [{"id", "latitude", "longitude", "lastUpdatedOn", "accuracy", "busName",
  "bus_name", "reg_no", "mobile_no"}]}; {"location": {"errorMessage"}} when the student does not go by school
  bus or the bus has reported no position yet.
- A bus's delay report (GET trackerApi/busDelay/busId/<id>; JSONUtil.getDelayFromJSON): {"busDelay": {"delayReport"}},
  "onTime" or the delay's text; an unknown bus is refused (404).
- The bus phone's fix (POST api/locationFromMobile, LocationInfo[busInfId|latitude|longitude|accuracy]): from
  the staff of that bus only (others 403); it becomes the bus's latest position.
"""
import datetime

from standin import api, find, new_id, route, state
from routes.students import can_see_student, employee_of

TIME_FORMAT = '%Y-%m-%d %H:%M:%S'


def fail(message, status=403):
    return status, {'status': 'failure', 'message': message, 'error': {'errorMessage': message}}


def position_of(bus_id):
    """The bus's latest position; a seed position's time is fixed on first use."""
    position = find('busPositions', busId=bus_id)
    if position is not None and 'lastUpdatedOn' not in position:
        when = datetime.datetime.now() - datetime.timedelta(minutes=position.pop('minutesAgo', 0))
        position.update({'id': new_id(), 'lastUpdatedOn': when.strftime(TIME_FORMAT)})
    return position


@route('GET', r'/index\.php/\w+/latestLocation/studentId/(?P<studentId>\d+)')
def latest_location(req):
    student = find('students', id=int(req.groups['studentId']))
    if student is None or not can_see_student(req.user, student):
        return fail('You may not see the bus of this student.')
    bus = find('buses', id=student.get('busId')) if student['transportType'] == 'SchoolBus' else None
    if bus is None:
        return {'location': {'errorMessage': student['name'] + ' does not go by school bus.'}}
    position = position_of(bus['id'])
    if position is None:
        return {'location': {'errorMessage': bus['name'] + ' is not being tracked now.'}}
    return {'location': [{'id': position['id'], 'latitude': position['latitude'], 'longitude': position['longitude'],
                          'lastUpdatedOn': position['lastUpdatedOn'], 'accuracy': position['accuracy'],
                          'busName': bus['name'], 'bus_name': bus['name'], 'reg_no': bus['regNo'],
                          'mobile_no': bus['contactNo']}]}


@route('GET', r'/index\.php/\w+/busDelay/busId/(?P<busId>\d+)')
def bus_delay(req):
    delay = find('busDelays', busId=int(req.groups['busId']))
    if delay is None:
        return fail('No such bus.', 404)
    return {'busDelay': {'delayReport': delay['delayReport']}}


@route('POST', api('locationFromMobile'))
def location_from_mobile(req):
    employee = employee_of(req.user)
    try:
        bus_id = int(req.param('LocationInfo[busInfId]'))
        latitude, longitude = float(req.param('LocationInfo[latitude]')), float(req.param('LocationInfo[longitude]'))
    except (TypeError, ValueError):
        return fail('The bus and the position are needed.', 422)
    if employee is None or employee.get('busId') != bus_id:
        return fail('Only the staff of the bus report its position.')
    position = position_of(bus_id)
    if position is None:
        position = {'busId': bus_id}
        state['busPositions'].append(position)
    position.update({'id': new_id(), 'latitude': latitude, 'longitude': longitude,
                     'accuracy': str(req.param('LocationInfo[accuracy]', '')),
                     'lastUpdatedOn': datetime.datetime.now().strftime(TIME_FORMAT)})
    return {'status': 'success', 'message': 'Location saved'}

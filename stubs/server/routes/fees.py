"""Stand-in for the school's backend (not the real server): fees, the payment gateway's page, the admission
fee and the SMS top-up, with their data in seed/fees.json.

- A student's fees (GET /api/student_fee/?student_ids=<id,...>; JSONUtil.getNewTermListFromResponse and
  ...ForListing): for a guardian of the students or the staff of their school (others 403).
  {"data": {"student_fee": {"due_list": [one entry a student with fees due: its school and gateway, and
  "terms" (a term is an invoice; "status": "In Progress" while a payment started elsewhere runs) with
  their "fees"], "paid_list": [one entry a payment: receipt number, method, date, the fees it paid]}}}.
- The invoice check (GET /api/enums/apk_check_invoice): the fee module's version and currency.
- An online payment (POST parentEyeApi/feePaymentDetails, FeePaymentDetails[i][invoiceId|amount|studentId|
  feeName|addedById] and [totalAmount]): a guardian of each student, for fees still due whose sum is the
  amount sent; otherwise 409 {"error": {"errorMessage"}}. It opens an order and answers the page of the
  school's gateway ({"feeDetails": {"paymentId", "url", "paidOn", ...}}). The gateway's stand-in page
  (app.portal.example/index.php/<url>/paymentId/<id>/emailId/<email>) always answers unpaid through the
  app's bridge (android.webTransactionStatus), as the stand-in of a payment service does; only the tests
  play a gateway that answers paid (fees/PaymentPage). The app then reports the result on the same endpoint
  (FeePaymentDetails[paymentId|status|gatewayPaymentId]); a "Success" pays the order's fees and gives a receipt.
- An offline collection (PUT /api/student_fee/ {payment_mode, payment_details, total, details:
  [{student_fee_id, amount_pay}]}): the staff of the students' school, fees still due at their amounts;
  a payment other than cash needs its details. {"status": "success", "data": {"reciept_id"}}, or
  "status": "failure" with the reason.
- The students of a class with fees due, for the office's collection (student/schoolClassId/<id>/forDueFeeList/1):
  as routes/students.py lists a class, with each one's "dueAmount".
- A receipt (GET /partialload/reciept/<receipt number, or the paid order's payment id>): a PDF of the payment (the app downloads it without its
  token).
- The admission of a guest (portalApi/classLevel, portalApi/studentAdmission) with its admission fee, and
  the fee's order (parentEyeApi/utilityFee, UtilityFee[schoolCode|feeType|studentRefernceId]), which the app
  pays in the gateway's SDK screen (its stand-in, stubs/java com.gateway.payment, always answers unpaid). The
  app reports the result on the same endpoint (UtilityFee[paymentId|paymentStatus]); a "Success" pays the
  admission's fee and answers the payment id, whose invoice is a PDF (utilityFeeInvoiceDownload/paymentId/<id>).
- An SMS top-up (POST /api/payment_details/ {SMSCost, SMSQuota}): staff of a school with SMS balance, the
  cost at the school's rate; the order's page (secure.topup-portal.example/topupGateway/pay/<id>) answers
  unpaid as the fee gateway's page does (the app reports no result, so the balance stays).
"""
import datetime
import json

from standin import api, find, new_id, route, rows, state
from routes.students import can_see_student, employee_of, list_entry, school_class_or_fail

FEE_VERSION = '1'


def fail(message, status=403):
    return status, {'status': 'failure', 'message': message, 'error': {'errorMessage': message}}


def money(value):
    return '%.2f' % float(value)


def school_of(student):
    return find('schools', id=find('classes', id=student['classId'])['schoolId'])


def settings_of(school_id):
    return find('feeSettings', schoolId=school_id)


def dated(row):
    """The row with its dates; a seed row's relative days are fixed on first use."""
    today = datetime.date.today()
    if 'dueInDays' in row:
        row['dueDate'] = (today + datetime.timedelta(days=row.pop('dueInDays'))).isoformat()
    if 'paidDaysAgo' in row:
        row['paidOn'] = (today - datetime.timedelta(days=row.pop('paidDaysAgo'))).isoformat()
    return row


def fee_name(fee):
    return find('feeHeads', id=fee['feeHeadId'])['name']


def guardian_name(student):
    for role_id in student['guardianRoleIds']:
        user = find('users', id=find('userRoles', id=role_id)['userId'])
        return user['name']
    return student['parentName']


def due_entry(student, fees):
    """A student's fees still due, by term, as due_list holds them."""
    school = school_of(student)
    terms = []
    for fee in map(dated, fees):
        term = next((t for t in terms if t['term_name'] == fee['term']), None)
        if term is None:
            term = {'term_name': fee['term'], 'due_date': fee['dueDate'], 'fees': []}
            terms.append(term)
        if fee['status'] == 'In Progress':
            term['status'] = 'In Progress'
        term['fees'].append({'student_fee_id': fee['id'], 'fee_name': fee_name(fee), 'due_amount': fee['amount'],
                             'due_date': fee['dueDate']})
    return {'guardian_name': guardian_name(student), 'student_name': student['name'], 'student_id': student['id'],
            'current_date': datetime.date.today().isoformat(), 'school_id': school['id'], 'school_name': school['name'],
            'school_address': settings_of(school['id'])['address'],
            'payment_gateway': settings_of(school['id'])['paymentGateway'], 'terms': terms}


def paid_entry(payment):
    """A payment as paid_list holds it."""
    school = find('schools', id=dated(payment)['schoolId'])
    fees = []
    for fee_id in payment['studentFeeIds']:
        fee = find('studentFees', id=fee_id)
        student = find('students', id=fee['studentId'])
        fees.append({'fee_name': fee_name(fee), 'paid_amount': fee['amount'], 'term_name': fee['term'],
                     'student_name': student['name'], 'student_id': student['id']})
    return {'current_date': datetime.date.today().isoformat(), 'reciept_sequence': payment['receiptNo'],
            'payment_method': payment['mode'], 'paid_on': payment['paidOn'], 'school_name': school['name'],
            'school_address': settings_of(school['id'])['address'], 'fees': fees}


@route('GET', r'/api/student_fee')
def student_fees(req):
    ids = [int(i) for i in str(req.param('student_ids', '')).split(',') if i.strip().isdigit()]
    students = [find('students', id=i) for i in ids]
    if not students or None in students or not all(can_see_student(req.user, s) for s in students):
        return fail('You may not see the fees of these students.')
    due_list, payments = [], []
    for student in students:
        fees = [f for f in rows('studentFees', studentId=student['id']) if f['status'] != 'Paid']
        if fees:
            due_list.append(due_entry(student, fees))
        for fee in rows('studentFees', studentId=student['id'], status='Paid'):
            payment = find('feePayments', id=fee['paymentId'])
            if payment not in payments:
                payments.append(payment)
    return {'status': 'success', 'data': {'student_fee': {'due_list': due_list,
                                                          'paid_list': [paid_entry(p) for p in payments]}}}


@route('GET', r'/api/enums/apk_check_invoice')
def check_invoice(req):
    return {'status': 'success', 'data': {'check_invoice': {'fee_version': FEE_VERSION, 'can_proceed': True,
                                                            'currency_symbol': state['feeSettings'][0]['currencySymbol']}}}


def new_receipt(school_id, fee_ids, mode, details, by_user_role_id):
    """Records a payment of the fees and gives its receipt number."""
    school = find('schools', id=school_id)
    payment = {'id': new_id(), 'receiptNo': '%s-R-%04d' % (school['nickName'], len(state['feePayments']) + 1),
               'schoolId': school_id, 'studentFeeIds': fee_ids, 'mode': mode, 'details': details,
               'paidOn': datetime.date.today().isoformat(), 'byUserRoleId': by_user_role_id}
    state['feePayments'].append(payment)
    for fee_id in fee_ids:
        find('studentFees', id=fee_id).update({'status': 'Paid', 'paymentId': payment['id']})
    return payment


def fees_due(student_id, fee_ids):
    """The student's fees of these ids when every one is still due, else None."""
    fees = [find('studentFees', id=i, studentId=student_id) for i in fee_ids]
    return None if not fees or any(f is None or f['status'] != 'Due' for f in fees) else fees


@route('POST', api('feePaymentDetails'))
def fee_order(req):
    form = req.form
    if req.param('FeePaymentDetails[status]') is not None:
        # The result the app reports after the gateway's page (FeeInvoiceActivity.updatePaymentStatus).
        order = find('feeOrders', paymentId=req.param('FeePaymentDetails[paymentId]'), userRoleId=req.user['id'])
        if order is None:
            return fail('No such payment.', 404)
        if req.param('FeePaymentDetails[status]') == 'Success' and 'receiptNo' not in order:
            fee_ids = [fee_id for item in order['items'] for fee_id in item['studentFeeIds']]
            order['receiptNo'] = new_receipt(order['schoolId'], fee_ids, 'Online', order['gateway'], order['userRoleId'])['receiptNo']
        return {'feeDetails': {'paymentId': order['paymentId']}}
    items, index = [], 0
    while 'FeePaymentDetails[%d][invoiceId]' % index in form:
        key = 'FeePaymentDetails[%d][%%s]' % index
        student = find('students', id=int(form.get(key % 'studentId') or 0))
        if student is None or req.user['role'] != 'Guardian' or req.user['id'] not in student['guardianRoleIds']:
            return fail('You may pay only the fees of your children.', 409)
        fee_ids = [int(i) for i in form[key % 'invoiceId'].split(',') if i.strip().isdigit()]
        fees = fees_due(student['id'], fee_ids)
        if fees is None:
            return fail('These fees are no longer due. Please reload the fee list.', 409)
        if abs(sum(float(f['amount']) for f in fees) - float(form.get(key % 'amount') or 0)) > 0.005:
            return fail('The amount does not match the fees due.', 409)
        items.append({'studentId': student['id'], 'studentFeeIds': fee_ids, 'amount': money(form[key % 'amount'])})
        index += 1
    if not items:
        return fail('No fee was chosen.', 409)
    schools = {school_of(find('students', id=item['studentId']))['id'] for item in items}
    total = sum(float(item['amount']) for item in items)
    if len(schools) != 1 or abs(total - float(form.get('FeePaymentDetails[totalAmount]') or 0)) > 0.005:
        return fail('The fees of one school are paid together, at their total.', 409)
    school_id = schools.pop()
    gateway = settings_of(school_id)['paymentGateway']
    order = {'paymentId': str(new_id()), 'userRoleId': req.user['id'], 'schoolId': school_id, 'items': items,
             'total': money(total), 'gateway': gateway}
    state['feeOrders'].append(order)
    return {'feeDetails': {'needToUpdateMessage': None, 'currentFeeVersion': FEE_VERSION, 'paymentId': order['paymentId'],
                           'url': 'feeGateway/' + gateway.lower(), 'paidOn': datetime.date.today().isoformat(),
                           'publicKey': ''}}


def unpaid_page(title, order):
    """The gateway's page: it answers unpaid to the app's bridge (window "android")."""
    message = 'The bank declined the payment. No money was taken.'
    call = 'android.webTransactionStatus(%s);' % ', '.join(json.dumps(v) for v in ('failure', order['paymentId'], message, ''))
    return ('<!DOCTYPE html><html><head><title>%s</title></head><body><h1>%s</h1><p>Amount: %s</p><p>%s</p>'
            '<script>%s</script></body></html>' % (title, title, order['total'], message, call))


@route('GET', r'/index\.php/feeGateway/(?P<gateway>\w+)/paymentId/(?P<paymentId>[^/]+)/emailId/(?P<email>[^/]*)',
       hosts=['app.portal.example'], auth=False)
def fee_gateway_page(req):
    order = find('feeOrders', paymentId=req.groups['paymentId'])
    if order is None:
        return 404, '<html><body>No such payment.</body></html>'
    return unpaid_page('Payment gateway', order)


def refused(message):
    """A collection refused, in the shape the app reads (it looks at "status" when "data" is there)."""
    return {'status': 'failure', 'message': message, 'data': {}}


@route('PUT', r'/api/student_fee')
def offline_collection(req):
    employee = employee_of(req.user)
    body = req.json if isinstance(req.json, dict) else {}
    if employee is None:
        return fail('Only the school office collects fees.')
    mode = str(body.get('payment_mode') or '').strip()
    details = str(body.get('payment_details') or '').strip()
    lines = body.get('details') or []
    if not mode or not lines:
        return refused('Choose the payment mode and the fees.')
    if mode != 'Cash' and not details:
        return refused('Enter the details of the ' + mode.lower() + ' payment.')
    fees = []
    for line in lines:
        fee = find('studentFees', id=line.get('student_fee_id'))
        if fee is None or fee['status'] != 'Due' or fee in fees:
            return refused('A fee chosen is no longer due.')
        if school_of(find('students', id=fee['studentId']))['id'] != employee['schoolId']:
            return fail('The fee is not of your school.')
        if abs(float(fee['amount']) - float(line.get('amount_pay') or 0)) > 0.005:
            return refused('A fee is paid at its full amount.')
        fees.append(fee)
    if abs(sum(float(f['amount']) for f in fees) - float(body.get('total') or 0)) > 0.005:
        return refused('The total does not match the fees chosen.')
    payment = new_receipt(employee['schoolId'], [f['id'] for f in fees], mode, details, req.user['id'])
    return {'status': 'success', 'message': 'Payment recorded', 'data': {'reciept_id': payment['receiptNo']}}


def pdf(lines):
    """A one-page PDF that shows the lines."""
    text = 'BT /F1 11 Tf 50 800 Td 14 TL ' + ' '.join('(%s) Tj T*' % l.replace('\\', '').replace('(', '[').replace(')', ']')
                                                       for l in lines) + ' ET'
    objects = ['<< /Type /Catalog /Pages 2 0 R >>', '<< /Type /Pages /Kids [3 0 R] /Count 1 >>',
               '<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>',
               '<< /Length %d >>\nstream\n%s\nendstream' % (len(text), text),
               '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>']
    out, offsets = '%PDF-1.4\n', []
    for number, body in enumerate(objects, 1):
        offsets.append(len(out))
        out += '%d 0 obj\n%s\nendobj\n' % (number, body)
    xref = len(out)
    out += 'xref\n0 %d\n0000000000 65535 f \n' % (len(objects) + 1) + ''.join('%010d 00000 n \n' % o for o in offsets)
    out += 'trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n' % (len(objects) + 1, xref)
    return out.encode('latin-1', 'replace')


@route('GET', r'/index\.php/\w+/student/schoolClassId/(?P<classId>\d+)/forDueFeeList/1')
def students_with_fees_due(req):
    school_class, error = school_class_or_fail(req)
    if error:
        return error
    students = []
    for student in rows('students', classId=school_class['id']):
        due = [float(f['amount']) for f in rows('studentFees', studentId=student['id'], status='Due')]
        if due:
            students.append(dict(list_entry(student), dueAmount=money(sum(due))))
    return {'studentList': students}


# The app downloads receipts without its token (DownloadUtil); the receipt number is the key.
@route('GET', r'/partialload/reciept/(?P<receipt>[^/]+)', auth=False)
def receipt(req):
    order = find('feeOrders', paymentId=req.groups['receipt'])
    payment = find('feePayments', receiptNo=order.get('receiptNo') if order else req.groups['receipt'])
    if payment is None:
        return 404, {'status': 'failure', 'message': 'No such receipt.'}
    fees = [find('studentFees', id=i) for i in payment['studentFeeIds']]
    school = find('schools', id=dated(payment)['schoolId'])
    lines = ['Fee receipt ' + payment['receiptNo'], school['name'], 'Paid on ' + payment['paidOn'] + ' (' + payment['mode'] + ')']
    lines += ['%s, %s, %s: %s' % (find('students', id=f['studentId'])['name'], f['term'], fee_name(f), f['amount']) for f in fees]
    lines.append('Total: ' + money(sum(float(f['amount']) for f in fees)))
    return 200, pdf(lines), 'application/pdf'


# The admission of a guest and its fee (SuggestYourSchoolActivity, UtilityFeeActivity).

@route('GET', r'/index\.php/portalApi/classLevel(?:/\w+/\d+)?', auth=False)
def class_levels(req):
    return {'classLevel': ['LKG', 'UKG'] + [str(level) for level in range(1, 11)]}


@route('POST', api('studentAdmission'), auth=False)
def student_admission(req):
    form = {k.replace('StudentAdmission[', '').rstrip(']'): v.strip() for k, v in req.form.items()}
    if not form.get('studentName') or not form.get('className') or not form.get('mobileNo'):
        return fail('The name, class and mobile number of the student are needed.', 422)
    admission = {'id': new_id(), 'studentName': form['studentName'], 'className': form['className'],
                 'fatherName': form.get('fatherName', ''), 'motherName': form.get('motherName', ''),
                 'emailId': form.get('emailId', ''), 'mobileNo': form['mobileNo'], 'address': form.get('address', ''),
                 'dateOfBirth': form.get('strDob', ''), 'schoolCode': form.get('schoolCode', ''), 'feeStatus': 'Due'}
    state.setdefault('admissions', []).append(admission)
    fee = state['admissionFee']
    return {'StudentAdmission': {'admissionDetails': {k: v for k, v in admission.items() if k not in ('schoolCode', 'feeStatus')},
                                 'feepaymentDetails': {'amount': fee['amount'], 'feeType': fee['feeType'],
                                                       'messageToDisplay': fee['message']}}}


@route('POST', api('utilityFee'), auth=False)
def utility_fee(req):
    if req.param('UtilityFee[paymentId]') is not None:
        return utility_fee_status(req)
    admission = find('admissions', id=int(req.param('UtilityFee[studentRefernceId]') or 0))
    if admission is None or req.param('UtilityFee[feeType]') != state['admissionFee']['feeType']:
        return fail('No admission waits for this fee.', 404)
    order = {'paymentId': str(new_id()), 'admissionId': admission['id'], 'amount': state['admissionFee']['amount'],
             'status': 'Pending'}
    state.setdefault('admissionOrders', []).append(order)
    # What the gateway's app library takes to open its payment page.
    return {'feeDetails': {'needToUpdateMessage': None, 'currentFeeVersion': FEE_VERSION, 'merchantId': 'STANDIN-MERCHANT',
                           'displayName': 'School admission', 'loginid': 'standin', 'password': 'standin',
                           'prodid': 'ADMISSION', 'txncurr': 'INR', 'custacc': str(admission['id']),
                           'ru': 'https://app.schoolfees.example/index.php/parentEyeApi/utilityFeeReturn',
                           'clientcodeForNetBanking': 'NB', 'clientcodeForCard': 'CARD',
                           'txnidForNetBanking': 'NB' + order['paymentId'], 'txnidForCard': 'CC' + order['paymentId'],
                           'discriminator': 'All', 'channelid': 'INT', 'surcharge': '0',
                           'paymentId': order['paymentId'], 'paidOn': datetime.date.today().isoformat()}}


def utility_fee_status(req):
    order = find('admissionOrders', paymentId=req.param('UtilityFee[paymentId]'))
    if order is None or order['status'] != 'Pending':
        return fail('No payment of an admission fee waits for its result.', 404)
    order['status'] = req.param('UtilityFee[paymentStatus]')
    if order['status'] == 'Success':
        order['paidOn'] = datetime.date.today().isoformat()
        find('admissions', id=order['admissionId'])['feeStatus'] = 'Paid'
    return {'feeDetails': {'paymentId': order['paymentId'], 'paymentStatus': order['status']}}


@route('GET', api('utilityFeeInvoiceDownload'), auth=False)
def utility_fee_invoice(req):
    order = find('admissionOrders', paymentId=req.pp.get('paymentId'), status='Success')
    if order is None:
        return 404, {'status': 'failure', 'message': 'No such paid admission fee.'}
    admission = find('admissions', id=order['admissionId'])
    return 200, pdf(['Admission fee invoice ' + order['paymentId'], admission['studentName'] + ', class ' + admission['className'],
                     'Paid on ' + order['paidOn'], 'Admission fee: ' + order['amount']]), 'application/pdf'


# The SMS top-up of a school.

@route('POST', r'/api/payment_details')
def sms_topup_order(req):
    employee = employee_of(req.user)
    topup = find('smsTopup', schoolId=employee['schoolId']) if employee else None
    if topup is None:
        return fail('SMS top-up is not enabled for your school.')
    body = req.json if isinstance(req.json, dict) else {}
    try:
        quota, cost = int(body.get('SMSQuota')), float(body.get('SMSCost'))
    except (TypeError, ValueError):
        return fail('The number of SMS and their cost are needed.', 422)
    if quota <= 0 or abs(quota * float(topup['rate']) - cost) > 0.005:
        return fail('The cost does not match %d SMS at the rate of %s.' % (quota, topup['rate']), 422)
    order = {'paymentId': str(new_id()), 'schoolId': employee['schoolId'], 'quota': quota, 'total': money(cost),
             'userRoleId': req.user['id']}
    state.setdefault('topupOrders', []).append(order)
    return {'status': 'success', 'data': {'data': {'paymentId': order['paymentId'], 'url': 'topupGateway/pay'}}}


@route('GET', r'/topupGateway/pay/(?P<paymentId>[^/]+)', hosts=['secure.topup-portal.example'], auth=False)
def topup_gateway_page(req):
    order = find('topupOrders', paymentId=req.groups['paymentId'])
    if order is None:
        return 404, '<html><body>No such payment.</body></html>'
    return unpaid_page('SMS top-up', order)

"""Stand-in for the school's backend (not the real server): a student's results (progress card and its PDF,
result graph, result in a nutshell), computed from the exams area's tables (routes/exams.py): the exam subjects
of the student's class whose marks are published, and their marks.

Each exam (evaluation activity) with published subjects is an evaluation group (a term) of the progress card,
with one category and the exam as its one column; a subject's cell holds CE and TE as "mark/max" ("AB/max" when
absent, "NA" when the part does not apply, "-" when no mark is in), the total over both and a grade.
"""
from routes.exams import to_int
from standin import api, find, route, rows, state

CATEGORY = 'Scholastic Areas'
NUTSHELL_HEADERS = ['Subject', 'Mark', 'Class Highest', 'Class Average']


def number(value):
    """A mark as the app shows it: 12 for 12.0, 12.5 otherwise."""
    return ('%.1f' % value).rstrip('0').rstrip('.')


def published_exams(class_id):
    """[(exam, [exam subjects])] of a class whose marks are published, in the order of the exams."""
    subjects = [s for s in rows('examSubjects', classId=class_id) if s['status'] == 'Published']
    exams = []
    for exam in sorted(state.get('exams', []), key=lambda e: e['id']):
        of_exam = sorted((s for s in subjects if s['examId'] == exam['id']), key=lambda s: s['subjectId'])
        if of_exam:
            exams.append((exam, of_exam))
    return exams


def parts(exam_subject):
    """The parts of an exam subject that count: (mark field, max mark), CE first."""
    found = []
    if exam_subject.get('ceEnabled') and (exam_subject.get('ceMaxMark') or 0) > 0:
        found.append(('ceMark', exam_subject['ceMaxMark']))
    if (exam_subject.get('maxMark') or 0) > 0:
        found.append(('mark', exam_subject['maxMark']))
    return found


def score(exam_subject, student_id):
    """A student's result in an exam subject: {CE, TE, total, max, value (the total as a number, or None),
    grade}."""
    mark = find('marks', examSubjectId=exam_subject['id'], studentId=student_id) or {}
    cells, total, total_max, entered, absent = {}, 0.0, 0, 0, 0
    applicable = dict(parts(exam_subject))
    for key, label in (('ceMark', 'CE'), ('mark', 'TE')):
        if key not in applicable:
            cells[label] = 'NA'
            continue
        text = (mark.get(key) or '').strip().upper()
        total_max += applicable[key]
        if text == 'AB':
            cells[label], absent = 'AB/%d' % applicable[key], absent + 1
        elif text == 'NA':
            cells[label], total_max = 'NA', total_max - applicable[key]
        elif text == '':
            cells[label] = '-'
        else:
            value = float(text)
            cells[label], total, entered = '%s/%d' % (number(value), applicable[key]), total + value, entered + 1
    if entered:
        value = total
        total_text = '%s/%d' % (number(total), total_max)
        grade = grade_of(100.0 * total / total_max) if total_max else 'NA'
    elif absent:
        value, total_text, grade = 0.0, 'AB/%d' % total_max, 'AB'
    else:
        value, total_text, grade = None, '-' if total_max else 'NA', '-' if total_max else 'NA'
    return dict(cells, total=total_text, max=total_max, value=value, grade=grade)


def grade_of(percent):
    """The grade of a percentage (A1 from 90, A2 from 80 ... D from 33, E below)."""
    for floor, grade in ((90, 'A1'), (80, 'A2'), (70, 'B1'), (60, 'B2'), (50, 'C1'), (40, 'C2'), (33, 'D')):
        if percent >= floor:
            return grade
    return 'E'


def subject_name(exam_subject):
    subject = find('subjects', id=exam_subject['subjectId'])
    return subject['name'] if subject else ''


def student_of(req, key):
    return find('students', id=to_int(req.param(key)))


@route('GET', api('studentProgressCardV1'))
def progress_card(req):
    """{"studentProgressCard": {"progressCardType": false, <exam>: {<category>: {"header": {...}, <subject>:
    {<exam>: [{"Exams": {"CE", "TE"}, "Mark", "Grade"}]}}}}}; no group when nothing is published."""
    student = student_of(req, 'studentId')
    if student is None:
        return 404, {'status': 'failure', 'message': 'No such student.'}
    card = {'progressCardType': False}
    for exam, exam_subjects in published_exams(student['classId']):
        category = {'header': {'Subject': 'Subject', exam['name']: 'CE,TE,Total,Grade'}}
        for exam_subject in exam_subjects:
            result = score(exam_subject, student['id'])
            category[subject_name(exam_subject)] = {exam['name']: [
                {'Exams': {'CE': result['CE'], 'TE': result['TE']}, 'Mark': result['total'], 'Grade': result['grade']}]}
        card[exam['name']] = {CATEGORY: category}
    return {'studentProgressCard': card}


@route('GET', api('termAndExam'))
def terms_and_exams(req):
    """The terms the progress card can be downloaded for: {"EvaluationGroup": [{id, groupName, examList}]}."""
    student = student_of(req, 'id')
    if student is None:
        return 404, {'status': 'failure', 'message': 'No such student.'}
    return {'EvaluationGroup': [{'id': exam['id'], 'groupName': exam['name'], 'examList': []}
                                for exam, _ in published_exams(student['classId'])]}


@route('GET', api('graphResult'))
def graph_result(req):
    """{"graphAnalysis": [["", <exam>...], [[<subject>, <nick name>], <percent>...]...]}: a subject's total in
    each exam as a percentage (0 when absent or not published)."""
    student = student_of(req, 'studentId')
    if student is None:
        return 404, {'status': 'failure', 'message': 'No such student.'}
    exams = published_exams(student['classId'])
    subject_ids = sorted({s['subjectId'] for _, exam_subjects in exams for s in exam_subjects})
    table = [[''] + [exam['name'] for exam, _ in exams]]
    for subject_id in subject_ids:
        subject = find('subjects', id=subject_id)
        row = [[subject['name'], subject['name'][:3]]]
        for _, exam_subjects in exams:
            exam_subject = next((s for s in exam_subjects if s['subjectId'] == subject_id), None)
            result = score(exam_subject, student['id']) if exam_subject else None
            row.append(round(100.0 * result['value'] / result['max'], 1)
                       if result and result['value'] is not None and result['max'] else 0)
        table.append(row)
    return {'graphAnalysis': table}


@route('GET', api('nutshellV1'))
def nutshell(req):
    """{"nutshell": {"totalStudents", "headers", <exam>: [[subject, mark, class highest, class average]...]}};
    a message in place of the object when nothing is published (the screens show their "no result" text)."""
    student = student_of(req, 'studentId')
    if student is None:
        return 404, {'status': 'failure', 'message': 'No such student.'}
    exams = published_exams(student['classId'])
    if not exams:
        return {'nutshell': 'No results generated for this student.'}
    classmates = rows('students', classId=student['classId'])
    answer = {'totalStudents': len(classmates), 'headers': NUTSHELL_HEADERS}
    for exam, exam_subjects in exams:
        table = []
        for exam_subject in exam_subjects:
            result = score(exam_subject, student['id'])
            totals = [r['value'] for r in (score(exam_subject, s['id']) for s in classmates) if r['value'] is not None]
            table.append([subject_name(exam_subject), result['total'],
                          number(max(totals)) if totals else '-',
                          number(sum(totals) / len(totals)) if totals else '-'])
        answer[exam['name']] = table
    return {'nutshell': answer}


def pdf(lines):
    """A one-page PDF that shows the lines of text."""
    text = 'BT /F1 12 Tf 50 800 Td 16 TL ' + ' '.join(
        '(%s) Tj T*' % line.replace('\\', '\\\\').replace('(', '\\(').replace(')', '\\)') for line in lines) + ' ET'
    objects = ['<< /Type /Catalog /Pages 2 0 R >>', '<< /Type /Pages /Kids [3 0 R] /Count 1 >>',
               '<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R '
               '/Resources << /Font << /F1 5 0 R >> >> >>',
               '<< /Length %d >>\nstream\n%s\nendstream' % (len(text.encode('latin-1', 'replace')), text),
               '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>']
    out, offsets = b'%PDF-1.4\n', []
    for number_, body in enumerate(objects, 1):
        offsets.append(len(out))
        out += ('%d 0 obj\n%s\nendobj\n' % (number_, body)).encode('latin-1', 'replace')
    xref = len(out)
    out += ('xref\n0 %d\n0000000000 65535 f \n' % (len(objects) + 1)).encode()
    out += b''.join(b'%010d 00000 n \n' % offset for offset in offsets)
    out += ('trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n' % (len(objects) + 1, xref)).encode()
    return out


def progress_card_pdf(req):
    """The progress card of a student as a PDF, of one term (termId, empty for all); the app sends no token."""
    student = student_of(req, 'studentId')
    if student is None:
        return 404, 'No such student.', 'text/plain'
    term_id = to_int(req.param('termId'))
    school_class = find('classes', id=student['classId'])
    lines = ['Progress Card', '%s, %s' % (student['name'], school_class['name'] if school_class else '')]
    for exam, exam_subjects in published_exams(student['classId']):
        if term_id is not None and exam['id'] != term_id:
            continue
        lines.append(exam['name'])
        for exam_subject in exam_subjects:
            result = score(exam_subject, student['id'])
            lines.append('  %s: CE %s, TE %s, Total %s, Grade %s' % (
                subject_name(exam_subject), result['CE'], result['TE'], result['total'], result['grade']))
    return 200, pdf(lines), 'application/pdf'


# The app opens the URL with output enabled, which sends a GET as a POST.
for _method in ('GET', 'POST'):
    route(_method, r'/index\.php/commonUi/progresscardPdf', auth=False)(progress_card_pdf)

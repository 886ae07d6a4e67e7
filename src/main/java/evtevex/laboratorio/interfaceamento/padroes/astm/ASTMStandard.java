/*
 * Builds and parses ASTM-style laboratory records, where each record is a line of fields separated
 * by '|' and ended by a carriage return. The getDefault*Record builders fill the leading fields of
 * one record type and leave the gaps as empty fields; null arguments become empty text. On the
 * receiving side, a message is cut into records with splitMessage or
 * readFirstRecordInMessage/removeFirstRecordInMessage. getRecordTypeIdentifier picks the record
 * kind, and the matching parseDefault*Record turns the record into a Hashtable keyed by 1-based
 * field position. The field-count and field-position constants are shared by both sides, so
 * changing one changes how every record of that type is parsed.
 */
package evtevex.laboratorio.interfaceamento.padroes.astm;

import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;

public class ASTMStandard
{
    /**
     * Number of fields each record type is padded and tokenized to by its parser; the parser
     * allocates exactly this many tokens, so fields beyond this count in an incoming record are
     * silently dropped.
     */
    public static int HEADER_RECORD_FIELDS_NUMBER = 14;

    public static int PATIENT_RECORD_FIELDS_NUMBER = 35;

    public static int ORDER_RECORD_FIELDS_NUMBER = 31;

    public static int RESULT_RECORD_FIELDS_NUMBER = 14;

    public static int COMMENT_RECORD_FIELDS_NUMBER = 5;

    public static int REQUEST_RECORD_FIELDS_NUMBER = 13;

    public static int TERMINATION_RECORD_FIELDS_NUMBER = 3;

    public static int MANUFACTURER_RECORD_FIELDS_NUMBER = 5;


    /**
     * Shared key for the first field of every parsed record; Hashtable compares Integer keys by
     * value, so this and every *_FIELD_RECORD_ID constant (all 1) address the same entry.
     */
    public static Integer RECORD_TYPE = new Integer(1);

    /**
     * Shared key for the second field; equal in value to each *_FIELD_SEQUENCE constant (all 2),
     * so either name reads the same entry from a parsed record.
     */
    public static Integer SEQUENCE_NUMBER = new Integer(2);

    /**
     * Header field positions, 1-based; parseDefaultHeaderRecord stores token i under the constant
     * whose value is i + 1.
     */
    public static Integer HEADER_FIELD_RECORD_ID = new Integer(1);
    public static Integer HEADER_FIELD_DELIMITERS = new Integer(2);
    public static Integer HEADER_FIELD_MSG_CONTROL_ID = new Integer(3);
    public static Integer HEADER_FIELD_ACCESS_PASSWORD = new Integer(4);
    public static Integer HEADER_FIELD_SENDER_ID = new Integer(5);
    public static Integer HEADER_FIELD_SENDER_ADDRESS = new Integer(6);
    public static Integer HEADER_FIELD_RESERVED = new Integer(7);
    public static Integer HEADER_FIELD_SENDER_PHONE = new Integer(8);
    public static Integer HEADER_FIELD_SENDER_QUALITY = new Integer(9);
    public static Integer HEADER_FIELD_RECEIVER_ID = new Integer(10);
    public static Integer HEADER_FIELD_ANNOTATION = new Integer(11);
    public static Integer HEADER_FIELD_PROCESS_ID = new Integer(12);
    public static Integer HEADER_FIELD_VERSION_NUMBER = new Integer(13);
    public static Integer HEADER_FIELD_DATETIME = new Integer(14);

    /**
     * Patient field positions, 1-based, matching the 35 tokens produced for a patient record.
     */
    public static Integer PATIENT_FIELD_RECORD_ID = new Integer(1);
    public static Integer PATIENT_FIELD_SEQUENCE = new Integer(2);
    public static Integer PATIENT_FIELD_PATIENT_ID = new Integer(3);
    public static Integer PATIENT_FIELD_LABORATORY_PID = new Integer(4);
    public static Integer PATIENT_FIELD_SYSTEM_PID = new Integer(5);
    public static Integer PATIENT_FIELD_NAME = new Integer(6);
    public static Integer PATIENT_FIELD_MAIDEN_NAME = new Integer(7);
    public static Integer PATIENT_FIELD_BIRTHDATE = new Integer(8);
    public static Integer PATIENT_FIELD_SEX = new Integer(9);
    public static Integer PATIENT_FIELD_RACE = new Integer(10);
    public static Integer PATIENT_FIELD_ADDRESS = new Integer(11);
    public static Integer PATIENT_FIELD_RESERVED = new Integer(12);
    public static Integer PATIENT_FIELD_PHONE = new Integer(13);
    public static Integer PATIENT_FIELD_DOCTOR = new Integer(14);
    public static Integer PATIENT_FIELD_SPECIAL1 = new Integer(15);
    public static Integer PATIENT_FIELD_SPECIAL2 = new Integer(16);
    public static Integer PATIENT_FIELD_HEIGHT = new Integer(17);
    public static Integer PATIENT_FIELD_WEIGHT = new Integer(18);
    public static Integer PATIENT_FIELD_DIAGNOSIS = new Integer(19);
    public static Integer PATIENT_FIELD_MEDICATIONS = new Integer(20);
    public static Integer PATIENT_FIELD_DIET = new Integer(21);
    public static Integer PATIENT_FIELD_PRACTICE1 = new Integer(22);
    public static Integer PATIENT_FIELD_PRACTICE2 = new Integer(23);
    public static Integer PATIENT_FIELD_DATE_IN_HOSPITAL = new Integer(24);
    public static Integer PATIENT_FIELD_ADMISSION_STATUS = new Integer(25);
    public static Integer PATIENT_FIELD_LOCATION = new Integer(26);
    public static Integer PATIENT_FIELD_ALTERNATIVE_DIAGNOSTIC_CODES = new Integer(27);
    public static Integer PATIENT_FIELD_DIAGNOSTIC_CODES = new Integer(28);
    public static Integer PATIENT_FIELD_RELIGION = new Integer(29);
    public static Integer PATIENT_FIELD_MARITAL_STATUS = new Integer(30);
    public static Integer PATIENT_FIELD_ISOLATION_STATUS = new Integer(31);
    public static Integer PATIENT_FIELD_LANGUAGE = new Integer(32);
    public static Integer PATIENT_FIELD_HOSPITAL_SERVICE = new Integer(33);
    public static Integer PATIENT_FIELD_HOSPITAL_INSTITUTION = new Integer(34);
    public static Integer PATIENT_FIELD_DOSAGE_CATEGORY = new Integer(35);

    /**
     * Order field positions, 1-based; the order builders place sample id at 3, tests at 5,
     * priority at 6, action code at 12, sample type at 16 and report type at 26.
     */
    public static Integer ORDER_FIELD_RECORD_ID = new Integer(1);
    public static Integer ORDER_FIELD_SEQUENCE = new Integer(2);
    public static Integer ORDER_FIELD_SAMPLE_ID = new Integer(3);
    public static Integer ORDER_FIELD_SYSTEM_SID = new Integer(4);
    public static Integer ORDER_FIELD_TEST_ID = new Integer(5);
    public static Integer ORDER_FIELD_PRIORITY = new Integer(6);
    public static Integer ORDER_FIELD_REQUESTED_DATETIME = new Integer(7);
    public static Integer ORDER_FIELD_COLLECTION_DATETIME = new Integer(8);
    public static Integer ORDER_FIELD_COLLECTION_LASTTIME = new Integer(9);
    public static Integer ORDER_FIELD_COLLECTION_AMOUNT = new Integer(10);
    public static Integer ORDER_FIELD_COLLECTOR_ID = new Integer(11);
    public static Integer ORDER_FIELD_ACTION_CODE = new Integer(12);
    public static Integer ORDER_FIELD_DANGER_CODE = new Integer(13);
    public static Integer ORDER_FIELD_RELEVANT_CLINICAL_INFO = new Integer(14);
    public static Integer ORDER_FIELD_DATE_SAMPLE_RECEIVED = new Integer(15);
    public static Integer ORDER_FIELD_SAMPLE_INFO = new Integer(16);
    public static Integer ORDER_FIELD_ORDERING_DOCTOR = new Integer(17);
    public static Integer ORDER_FIELD_DOCTOR_PHONE = new Integer(18);
    public static Integer ORDER_FIELD_USER1 = new Integer(19);
    public static Integer ORDER_FIELD_USER2 = new Integer(20);
    public static Integer ORDER_FIELD_LAB1 = new Integer(21);
    public static Integer ORDER_FIELD_LAB2 = new Integer(22);
    public static Integer ORDER_FIELD_DATETIME_REPORTED = new Integer(23);
    public static Integer ORDER_FIELD_CHARGE = new Integer(24);
    public static Integer ORDER_FIELD_SYSTEM_SECTION = new Integer(25);
    public static Integer ORDER_FIELD_REPORT_TYPE = new Integer(26);
    public static Integer ORDER_FIELD_RESERVED = new Integer(27);
    public static Integer ORDER_FIELD_COLLECTION_WARD = new Integer(28);
    public static Integer ORDER_FIELD_NOSOCOMIAL_FLAG = new Integer(29);
    public static Integer ORDER_FIELD_SAMPLE_SERVICE = new Integer(30);
    public static Integer ORDER_FIELD_SAMPLE_INSTITUTION = new Integer(31);

    /**
     * Result field positions, 1-based; for example the measured value is the fourth '|'-separated
     * field, token index 3.
     */
    public static Integer RESULT_FIELD_RECORD_ID = new Integer(1);
    public static Integer RESULT_FIELD_SEQUENCE_ID = new Integer(2);
    public static Integer RESULT_FIELD_TEST_ID = new Integer(3);
    public static Integer RESULT_FIELD_MEASUREMENT_VALUE = new Integer(4);
    public static Integer RESULT_FIELD_UNITS = new Integer(5);
    public static Integer RESULT_FIELD_REFERENCE_RANGES = new Integer(6);
    public static Integer RESULT_FIELD_ABNORMAL_FLAGS = new Integer(7);
    public static Integer RESULT_FIELD_CAUSE_OF_ABNORMALITY = new Integer(8);
    public static Integer RESULT_FIELD_RESULT_STATUS = new Integer(9);
    public static Integer RESULT_FIELD_CHANGE_DATE = new Integer(10);
    public static Integer RESULT_FIELD_OPERATOR_ID = new Integer(11);
    public static Integer RESULT_FIELD_DATETIME_STARTED = new Integer(12);
    public static Integer RESULT_FIELD_DATETIME_ENDED = new Integer(13);
    public static Integer RESULT_FIELD_INSTRUMENT_ID = new Integer(14);

    /**
     * Comment field positions; getDefaultCommentRecord writes source, text and type into fields 3,
     * 4 and 5.
     */
    public static Integer COMMENT_FIELD_RECORD_ID = new Integer(1);
    public static Integer COMMENT_FIELD_SEQUENCE = new Integer(2);
    public static Integer COMMENT_FIELD_SOURCE = new Integer(3);
    public static Integer COMMENT_FIELD_TEXT = new Integer(4);
    public static Integer COMMENT_FIELD_TYPE = new Integer(5);

    /**
     * Manufacturer-defined record field positions, 1-based, for the five fields kept by
     * parseDefaultManufacturerRecord.
     */
    public static Integer MANUFACTURER_FIELD_RECORD_ID = new Integer(1);
    public static Integer MANUFACTURER_FIELD_SEQUENCE = new Integer(2);
    public static Integer MANUFACTURER_FIELD_RECORD_SUB_ID = new Integer(3);
    public static Integer MANUFACTURER_FIELD_RAW_OR_TEST_CODE = new Integer(4);
    public static Integer MANUFACTURER_FIELD_RESULT_VALUE = new Integer(5);

    /**
     * Request (query) field positions; getDefaultEnquiryRecord writes the patient^sample id into
     * field 3, the test into 5, the range into 6 and the request code into 13.
     */
    public static Integer REQUEST_FIELD_RECORD_ID  = new Integer(1);
    public static Integer REQUEST_FIELD_SEQUENCE = new Integer(2);
    public static Integer REQUEST_FIELD_STARTING_RANGE_ID = new Integer(3);
    public static Integer REQUEST_FIELD_ENDING_RANGE_ID = new Integer(4);
    public static Integer REQUEST_FIELD_TEST_ID = new Integer(5);
    public static Integer REQUEST_FIELD_TIME_RANGE = new Integer(6);
    public static Integer REQUEST_FIELD_START_DATETIME = new Integer(7);
    public static Integer REQUEST_FIELD_END_DATETIME = new Integer(8);
    public static Integer REQUEST_FIELD_DOCTOR_NAME = new Integer(9);
    public static Integer REQUEST_FIELD_DOCTOR_PHONE = new Integer(10);
    public static Integer REQUEST_FIELD_USER1 = new Integer(11);
    public static Integer REQUEST_FIELD_USER2 = new Integer(12);
    public static Integer REQUEST_FIELD_STATUS_CODES = new Integer(13);

    /**
     * Termination field positions; getDefaultTerminationRecord fills field 3 with the termination
     * code.
     */
    public static Integer TERMINATION_FIELD_RECORD_ID = new Integer(1);
    public static Integer TERMINATION_FIELD_SEQUENCE = new Integer(2);
    public static Integer TERMINATION_FIELD_CODE = new Integer(3);


    /**
     * One-letter record type codes written as the first field; getRecordTypeIdentifier maps a
     * record's first character, in either case, back to one of these uppercase strings.
     */
    public static String RECORD_TYPE_HEADER = "H";
    public static String RECORD_TYPE_PATIENT = "P";
    public static String RECORD_TYPE_ORDER = "O";
    public static String RECORD_TYPE_REQUEST = "Q";
    public static String RECORD_TYPE_RESULT = "R";
    public static String RECORD_TYPE_COMMENT = "C";
    public static String RECORD_TYPE_MANUFACTURER = "M";
    public static String RECORD_TYPE_TERMINATION = "L";
    
    /**
     * Record terminator as a one-character String, used by every builder, by removeCR and as the
     * split and search target when cutting a message into records.
     */
    public static String CR = String.valueOf((char)0x0D);
    /**
     * ASCII control-code values, kept both as int and char for callers that compare against bytes
     * or characters.
     */
    public static final int ASTM_CONST_EOT = 0x04, ASTM_CONST_ACK = 0x06;
    public static final char CHAR_EOT = 0x04, CHAR_ENQ = 0x05, CHAR_ACK = 0x06, CHAR_CR = 0x0D, CHAR_NAK = 0x15;


    /**
     * Builds a header record carrying delimiters, password, sender name and optional software
     * version, with process id fixed to P, version 1 and the current timestamp. Counting fields:
     * H=1, delimiters=2, empty 3, password=4, sender^version=5, empty 6 to 11, P=12, 1=13,
     * timestamp=14, then a trailing '|' and CR.
     */
    public static String getDefaultHeaderRecord(String delimiters,
                                                String password,
                                                String sender_name,
                                                String soft_version)
    {
        StringBuilder record = new StringBuilder("H|");
        record.append(delimiters == null ? "" : delimiters);
        record.append("||");
        record.append(password == null ? "" : password);
        record.append("|");
        record.append(sender_name == null ? "" : sender_name);
        // The version is joined to the sender as a component with '^'; if only the name is null
        // the field starts with '^', and if the version is null no '^' is written at all.
        record.append(soft_version == null ? "" : "^" + soft_version);
        // Seven pipes close field 5 and leave fields 6 to 11 empty, so P lands in field 12
        // (process id) and 1 in field 13 (version number).
        record.append("|||||||P|1|");
        record.append(getCurrentMoment());
        record.append("|");
        record.append(CR);
        return record.toString();
    }

    /**
     * Convenience form of the eight-argument header builder that passes version number "1".
     */
    public static String getDefaultHeaderRecord(String delimiters,
                                                String password,
                                                String sender_id_name,
                                                String sender_id_system,
                                                String control_number,
                                                String receiver_id_name,
                                                String receiver_id_system)
    {
        return getDefaultHeaderRecord(delimiters, password, sender_id_name, sender_id_system, control_number, receiver_id_name, receiver_id_system, "1");
    }

    /**
     * Builds a header record with sender and receiver identities written as name^system
     * components, a control number and a caller-given version number, followed by the current
     * timestamp in field 14.
     */
    public static String getDefaultHeaderRecord(String delimiters,
                                                String password,
                                                String sender_id_name,
                                                String sender_id_system,
                                                String control_number,
                                                String receiver_id_name,
                                                String receiver_id_system,
                                                String version_number)
    {
        StringBuilder record = new StringBuilder("H|");
        record.append(delimiters == null ? "" : delimiters);
        record.append("||");
        record.append(password == null ? "" : password);
        record.append("|");
        record.append(sender_id_name == null ? "" : sender_id_name);
        record.append(sender_id_system == null ? "" : "^" + sender_id_system);
        // Four pipes end the sender field and leave fields 6, 7 and 8 empty, so the control number
        // is written as field 9.
        record.append("||||");
        record.append(control_number == null ? "" : control_number);
        record.append("|");
        // Receiver name and system go into field 10 as name^system; as with the sender, a null
        // system omits the '^'.
        record.append(receiver_id_name == null ? "" : receiver_id_name);
        record.append(receiver_id_system == null ? "" : "^" + receiver_id_system);
        // Field 11 stays empty, P goes into field 12, and the version number follows as field 13.
        record.append("||P|");
        record.append(version_number);
        record.append("|");
        record.append(getCurrentMoment());
        record.append("|");
        record.append(CR);
        return record.toString();
    }

    /**
     * Builds a short patient record: sequence in field 2, patient id in 3, laboratory id in 4, the
     * name in 6 and sex in 9, ending with '|' and CR.
     */
    public static String getDefaultPatientRecord(int patient_sequence,
                                                 String patient_id,
                                                 String laboratory_pid,
                                                 String pac_nome,
                                                 String pac_sobrenome,
                                                 String pac_sexo)
    {
        StringBuilder record = new StringBuilder("P|");
        record.append(patient_sequence);
        record.append("|");
        record.append(patient_id == null ? "" : patient_id);
        record.append("|");
        record.append(laboratory_pid == null ? "" : laboratory_pid);
        record.append("||");
        // The name is written surname first with the given name as a '^' component, so surname
        // "Silva" and name "Ana" become "Silva^Ana".
        record.append(pac_sobrenome == null ? "" : pac_sobrenome);
        record.append(pac_nome == null ? "" : "^" + pac_nome);
        // Three pipes close the name field and leave fields 7 and 8 empty, so sex lands in field
        // 9.
        record.append("|||");
        record.append(pac_sexo == null ? "" : pac_sexo);
        record.append("|");
        record.append(CR);
        return record.toString();
    }

    /**
     * Extended patient builder that also writes the birth date into field 8 and a doctor name into
     * field 14; the other fields follow the six-argument form.
     */
    public static String getDefaultPatientRecord(int patient_sequence,
                                                 String patient_id,
                                                 String laboratory_pid,
                                                 String pac_nome,
                                                 String pac_sobrenome,
                                                 String pac_sexo,
                                                 String pac_nascimento,
                                                 String med_nome)
    {
        StringBuilder record = new StringBuilder("P|");
        record.append(patient_sequence);
        record.append("|");
        record.append(patient_id == null ? "" : patient_id);
        record.append("|");
        record.append(laboratory_pid == null ? "" : laboratory_pid);
        record.append("||");
        record.append(pac_sobrenome == null ? "" : pac_sobrenome);
        record.append(pac_nome == null ? "" : "^" + pac_nome);
        // Two pipes close the name field (6) and leave field 7 empty, so the birth date becomes
        // field 8.
        record.append("||");
        record.append(pac_nascimento == null ? "" : pac_nascimento);
        record.append("|");
        record.append(pac_sexo == null ? "" : pac_sexo);
        // Five pipes close field 9 and leave fields 10 to 13 empty, so the doctor name lands in
        // field 14.
        record.append("|||||");
        record.append(med_nome);
        record.append("|");
        record.append(CR);
        return record.toString();        
    }

    /**
     * Builds an order record for a single test. Sample id goes in field 3, the test in field 5 as
     * ^^^number^name^dilution, priority in 6, action code in 12 and report type in 26.
     */
    public static String getDefaultOrderRecord(int order_sequence,
                                               String sample_id,
                                               String test_item_number,
                                               String test_item_name,
                                               String dilution,
                                               String priority,
                                               String action_code,
                                               String report_type)
    {
        StringBuilder record = new StringBuilder("O|");
        record.append(order_sequence);
        record.append("|");
        record.append(sample_id == null ? "" : sample_id);
        record.append("||");
        // When no test number is given, field 5 is left empty and the name and dilution are
        // ignored as well.
        if (test_item_number != null)
        {
            // The three leading carets leave the first three components of the test id empty, so
            // the test number is the fourth component.
            record.append("^^^");
            record.append(test_item_number);
            record.append(test_item_name == null ? "" : "^" + test_item_name);
            record.append(dilution == null ? "" : "^" + dilution);
        }
        record.append("|");
        record.append(priority == null ? "" : priority);
        // Six pipes close the priority field and leave fields 7 to 11 empty, placing the action
        // code in field 12.
        record.append("||||||");
        record.append(action_code == null ? "" : action_code);
        // Fourteen pipes leave fields 13 to 25 empty, so the report type is field 26.
        record.append("||||||||||||||");
        record.append(report_type == null ? "" : report_type);
        record.append("|");
        record.append(CR);
        return record.toString();
    }

    /**
     * Builds an order record for several tests, taken from the getNomeExame values of the
     * ExameMaterial arrays. The first array supplies each test code and the second, when present,
     * supplies the name at the same index, so it must be at least as long as the first. The same
     * dilution is applied to every test.
     */
    public static String getDefaultOrderRecord(int order_sequence,
                                               String sample_id,
                                               ExameMaterial[] test_item_numbers,
                                               ExameMaterial[] test_item_names,
                                               String dilution,
                                               String priority,
                                               String action_code,
                                               String sample_type,
                                               String report_type)
    {
        StringBuilder record = new StringBuilder("O|");
        record.append(order_sequence);
        record.append("|");
        record.append(sample_id == null ? "" : sample_id);
        record.append("||");
        // The first test array must not be empty, since element 0 is read directly; if element 0
        // is null, field 5 stays empty even when later elements are set.
        if (test_item_numbers != null && test_item_numbers[0] != null)
        {
            record.append("^^^");
            record.append(test_item_numbers[0].getNomeExame());
            record.append(test_item_names != null && test_item_names[0] != null ? "^" + test_item_names[0].getNomeExame() : "");
            record.append(dilution == null ? "" : "^" + dilution);
            
            // Each further non-null test is appended after a backslash, which repeats the field.
            // Two codes A and B with no names or dilution give "^^^A\^^^B"; null elements are
            // skipped without leaving an empty repeat.
            for (int i = 1; i < test_item_numbers.length; i++)
            {
                if (test_item_numbers[i] != null)
                {
                    // In Java source "\\" is a single backslash character.
                    record.append("\\^^^");
                    record.append(test_item_numbers[i].getNomeExame());
                    record.append(test_item_names != null && test_item_names[i] != null ? "^" + test_item_names[i].getNomeExame() : "");
                    record.append(dilution == null ? "" : "^" + dilution);
                }
            }
        }
        record.append("|");
        record.append(priority == null ? "" : priority);
        record.append("||||||");
        record.append(action_code == null ? "" : action_code);
        // Four pipes after the action code (field 12) leave fields 13 to 15 empty, putting the
        // sample type in field 16; the ten pipes that follow bring the report type to field 26.
        record.append("||||");
        record.append(sample_type == null ? "" : sample_type);
        record.append("||||||||||");
        record.append(report_type == null ? "" : report_type);
        record.append("|");
        record.append(CR);
        return record.toString();
    }

    /**
     * Same multi-test order as the nine-argument form, but field 4 is filled with a sample id type
     * instead of being left empty; all later field positions are unchanged.
     */
    public static String getDefaultOrderRecord(int order_sequence,
                                               String sample_id,
                                               String sample_id_type,
                                               ExameMaterial[] test_item_numbers,
                                               ExameMaterial[] test_item_names,
                                               String dilution,
                                               String priority,
                                               String action_code,
                                               String sample_type,
                                               String report_type)
    {
        StringBuilder record = new StringBuilder("O|");
        record.append(order_sequence);
        record.append("|");
        record.append(sample_id == null ? "" : sample_id);
        // Field 3 holds the sample id and field 4 the sample id type, where the other builders
        // write "||" to leave field 4 empty.
        record.append("|");
        record.append(sample_id_type == null ? "" : sample_id_type);
        record.append("|");
        if (test_item_numbers != null && test_item_numbers[0] != null)
        {
            record.append("^^^");
            record.append(test_item_numbers[0].getNomeExame());
            record.append(test_item_names != null && test_item_names[0] != null ? "^" + test_item_names[0].getNomeExame() : "");
            record.append(dilution == null ? "" : "^" + dilution);

            for (int i = 1; i < test_item_numbers.length; i++)
            {
                if (test_item_numbers[i] != null)
                {
                    record.append("\\^^^");
                    record.append(test_item_numbers[i].getNomeExame());
                    record.append(test_item_names != null && test_item_names[i] != null ? "^" + test_item_names[i].getNomeExame() : "");
                    record.append(dilution == null ? "" : "^" + dilution);
                }
            }
        }
        record.append("|");
        record.append(priority == null ? "" : priority);
        record.append("||||||");
        record.append(action_code == null ? "" : action_code);
        record.append("||||");
        record.append(sample_type == null ? "" : sample_type);
        record.append("||||||||||");
        record.append(report_type == null ? "" : report_type);
        record.append("|");
        record.append(CR);
        return record.toString();
    }

    /**
     * Builds a request (query) record with sequence fixed at 1: patient^sample id in field 3, the
     * test in field 5, the range in field 6 and the request code in field 13.
     */
    public static String getDefaultEnquiryRecord(String patient_id,
                                                 String sample_id,
                                                 String test_item_id,
                                                 String test_item_name,
                                                 String range,
                                                 String request_code)
    {
        StringBuilder record = new StringBuilder("Q|1|");
        record.append(patient_id == null ? "" : patient_id);
        // A null patient id with a non-null sample id yields a field beginning with '^', so the
        // sample id remains the second component.
        record.append(sample_id == null ? "" : "^" + sample_id);
        record.append("||");
        // "ALL", in any case, is written as given, without the ^^^ prefix; any other id becomes
        // the fourth component, e.g. "GLU" becomes "^^^GLU". A non-null test name is still
        // appended with '^' in both cases.
        record.append(test_item_id == null ? "" : (test_item_id.toUpperCase().equals("ALL") ? test_item_id : "^^^" + test_item_id));
        record.append(test_item_name == null ? "" : "^" + test_item_name);
        record.append("|");
        record.append(range == null ? "" : range);
        // Seven pipes after the range (field 6) leave fields 7 to 12 empty, so the request code is
        // field 13.
        record.append("|||||||");
        record.append(request_code == null ? "" : request_code);
        record.append("|");
        record.append(CR);
        return record.toString();
    }

    /**
     * Builds the closing record "L|1|<code>|" plus CR; a null code leaves field 3 empty.
     */
    public static String getDefaultTerminationRecord(String termination_code)
    {
        StringBuilder record = new StringBuilder("L|1|");
        record.append(termination_code == null ? "" : termination_code);
        record.append("|");
        record.append(CR);
        return record.toString();
    }

    public static String getDefaultCommentRecord(String crc)
    {
        StringBuilder record = new StringBuilder("C|1|I|");
        record.append("CRC:&X" + crc + "&");
        record.append("|G");
        record.append(CR);
        return record.toString();
    }


    /**
     * Strips one trailing carriage return if present; a record without one is returned unchanged,
     * and a null record throws NullPointerException.
     */
    public static String removeCR(String record)
    {
        if (record.endsWith(CR)) record = record.substring(0, record.length() - 1);
        return record;
    }

    /**
     * Pads a record with trailing '|' until it holds fields_number - 1 separators, which is the
     * count for exactly fields_number fields. For example, "L|1" with 3 fields has one '|' and
     * becomes "L|1|". A record that already has as many or more separators is returned as is.
     */
    public static String fillRecordFields(String record, int fields_number)
    {
        // The separator count comes from StringUtil.contaOcorrencias, which is given a
        // StringBuilder copy of the record and the '|' character.
        int n = StringUtil.contaOcorrencias(new StringBuilder(record), '|');
        StringBuilder temp = new StringBuilder(record);
        while (n < fields_number - 1)
        {
            temp.append("|");
            n++;
        }
        return temp.toString();
    }

    /**
     * Splits a record on '|' into exactly fields_number strings, using "" for any position the
     * record does not reach and dropping any positions beyond fields_number.
     */
    public static String[] tokenizeRecordFields(String record, int fields_number)
    {
        // The bracket form makes '|' a literal character, because a bare "|" regex would match the
        // empty string. String.split also discards trailing empty fields, which is why the loop
        // below fills the missing positions.
        String[] temp = record.split("[|]");
        String[] tokens = new String[fields_number];
        for (int i = 0; i < tokens.length; i++)
        {
            // Example: "R|1|^^^GLU|95" with 14 fields gives tokens 0 to 3 from the record and
            // tokens 4 to 13 as "".
            tokens[i] = i < temp.length ? temp[i] : "";
        }
        return tokens;
    }

    /**
     * Cuts a whole message into its records at each carriage return, keeping their order. The
     * records no longer carry their CR, and trailing empty pieces are dropped by split, so a
     * message ending in CR adds no empty record.
     */
    public static LinkedList splitMessage(String message)
    {
        LinkedList message_records = new LinkedList();
        // CR contains no regex metacharacters, so split matches it literally.
        String[] records = message.split(String.valueOf(CR));
        for (int i = 0; i < records.length; i++) message_records.addLast(records[i]);
        return message_records;        
    }

    /**
     * Parses a header record into a Hashtable from field position to text. The steps are the same
     * in every parser: strip the CR, pad the separators, tokenize to the field count, then store
     * token i under key i + 1. Any exception, such as a null record, is logged and yields null, so
     * callers must check for null.
     */
    public static Hashtable parseDefaultHeaderRecord(String record)
    {
        try
        {
            record = removeCR(record);
            record = fillRecordFields(record, HEADER_RECORD_FIELDS_NUMBER);
            String[] tokens = tokenizeRecordFields(record, HEADER_RECORD_FIELDS_NUMBER);

            Hashtable header_fields = new Hashtable();
            header_fields.put(RECORD_TYPE, tokens[0]);
            // In a header built as "H|\^&|..." the delimiter characters follow the first '|', so
            // they arrive here as token 1 rather than as part of the record type.
            header_fields.put(HEADER_FIELD_DELIMITERS, tokens[1]);
            header_fields.put(HEADER_FIELD_MSG_CONTROL_ID, tokens[2]);
            header_fields.put(HEADER_FIELD_ACCESS_PASSWORD, tokens[3]);
            header_fields.put(HEADER_FIELD_SENDER_ID, tokens[4]);
            header_fields.put(HEADER_FIELD_SENDER_ADDRESS, tokens[5]);
            header_fields.put(HEADER_FIELD_RESERVED, tokens[6]);
            header_fields.put(HEADER_FIELD_SENDER_PHONE, tokens[7]);
            header_fields.put(HEADER_FIELD_SENDER_QUALITY, tokens[8]);
            header_fields.put(HEADER_FIELD_RECEIVER_ID, tokens[9]);
            header_fields.put(HEADER_FIELD_ANNOTATION, tokens[10]);
            header_fields.put(HEADER_FIELD_PROCESS_ID, tokens[11]);
            header_fields.put(HEADER_FIELD_VERSION_NUMBER, tokens[12]);
            header_fields.put(HEADER_FIELD_DATETIME, tokens[13]);

            return header_fields;
        }
        catch (Exception ex)
        {
            // The exception is reported through ErrorLogger instead of being rethrown, so a bad
            // record leaves the caller with null and not a partial table.
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            return null;
        }
    }

    /**
     * Parses a patient record into 35 entries keyed 1 to 35; fields missing from the record are
     * present as "".
     */
    public static Hashtable parseDefaultPatientRecord(String record)
    {
        try
        {
            record = removeCR(record);
            record = fillRecordFields(record, PATIENT_RECORD_FIELDS_NUMBER);
            String[] tokens = tokenizeRecordFields(record, PATIENT_RECORD_FIELDS_NUMBER);

            Hashtable patient_fields = new Hashtable();
            patient_fields.put(RECORD_TYPE, tokens[0]);
            // SEQUENCE_NUMBER and PATIENT_FIELD_SEQUENCE are both 2, so reading with either
            // constant returns this token.
            patient_fields.put(SEQUENCE_NUMBER, tokens[1]);
            patient_fields.put(PATIENT_FIELD_PATIENT_ID, tokens[2]);
            patient_fields.put(PATIENT_FIELD_LABORATORY_PID, tokens[3]);
            patient_fields.put(PATIENT_FIELD_SYSTEM_PID, tokens[4]);
            patient_fields.put(PATIENT_FIELD_NAME, tokens[5]);
            patient_fields.put(PATIENT_FIELD_MAIDEN_NAME, tokens[6]);
            patient_fields.put(PATIENT_FIELD_BIRTHDATE, tokens[7]);
            patient_fields.put(PATIENT_FIELD_SEX, tokens[8]);
            patient_fields.put(PATIENT_FIELD_RACE, tokens[9]);
            patient_fields.put(PATIENT_FIELD_ADDRESS, tokens[10]);
            patient_fields.put(PATIENT_FIELD_RESERVED, tokens[11]);
            patient_fields.put(PATIENT_FIELD_PHONE, tokens[12]);
            patient_fields.put(PATIENT_FIELD_DOCTOR, tokens[13]);
            patient_fields.put(PATIENT_FIELD_SPECIAL1, tokens[14]);
            patient_fields.put(PATIENT_FIELD_SPECIAL2, tokens[15]);
            patient_fields.put(PATIENT_FIELD_HEIGHT, tokens[16]);
            patient_fields.put(PATIENT_FIELD_WEIGHT, tokens[17]);
            patient_fields.put(PATIENT_FIELD_DIAGNOSIS, tokens[18]);
            patient_fields.put(PATIENT_FIELD_MEDICATIONS, tokens[19]);
            patient_fields.put(PATIENT_FIELD_DIET, tokens[20]);
            patient_fields.put(PATIENT_FIELD_PRACTICE1, tokens[21]);
            patient_fields.put(PATIENT_FIELD_PRACTICE2, tokens[22]);
            patient_fields.put(PATIENT_FIELD_DATE_IN_HOSPITAL, tokens[23]);
            patient_fields.put(PATIENT_FIELD_ADMISSION_STATUS, tokens[24]);
            patient_fields.put(PATIENT_FIELD_LOCATION, tokens[25]);
            patient_fields.put(PATIENT_FIELD_ALTERNATIVE_DIAGNOSTIC_CODES, tokens[26]);
            patient_fields.put(PATIENT_FIELD_DIAGNOSTIC_CODES, tokens[27]);
            patient_fields.put(PATIENT_FIELD_RELIGION, tokens[28]);
            patient_fields.put(PATIENT_FIELD_MARITAL_STATUS, tokens[29]);
            patient_fields.put(PATIENT_FIELD_ISOLATION_STATUS, tokens[30]);
            patient_fields.put(PATIENT_FIELD_LANGUAGE, tokens[31]);
            patient_fields.put(PATIENT_FIELD_HOSPITAL_SERVICE, tokens[32]);
            patient_fields.put(PATIENT_FIELD_HOSPITAL_INSTITUTION, tokens[33]);
            patient_fields.put(PATIENT_FIELD_DOSAGE_CATEGORY, tokens[34]);

            return patient_fields;
        }
        catch (Exception ex)
        {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            return null;
        }
    }

    /**
     * Parses an order record into 31 typed entries; the test field (key 5) keeps its raw text,
     * including any '^' components and '\' repeats, for the caller to split.
     */
    public static Hashtable<Integer,String> parseDefaultOrderRecord(String record)
    {
        try
        {
            record = removeCR(record);
            record = fillRecordFields(record, ORDER_RECORD_FIELDS_NUMBER);
            String[] tokens = tokenizeRecordFields(record, ORDER_RECORD_FIELDS_NUMBER);

            Hashtable<Integer,String> order_fields = new Hashtable<Integer,String>();
            order_fields.put(RECORD_TYPE, tokens[0]);
            order_fields.put(SEQUENCE_NUMBER, tokens[1]);
            order_fields.put(ORDER_FIELD_SAMPLE_ID, tokens[2]);
            order_fields.put(ORDER_FIELD_SYSTEM_SID, tokens[3]);
            order_fields.put(ORDER_FIELD_TEST_ID, tokens[4]);
            order_fields.put(ORDER_FIELD_PRIORITY, tokens[5]);
            order_fields.put(ORDER_FIELD_REQUESTED_DATETIME, tokens[6]);
            order_fields.put(ORDER_FIELD_COLLECTION_DATETIME, tokens[7]);
            order_fields.put(ORDER_FIELD_COLLECTION_LASTTIME, tokens[8]);
            order_fields.put(ORDER_FIELD_COLLECTION_AMOUNT, tokens[9]);
            order_fields.put(ORDER_FIELD_COLLECTOR_ID, tokens[10]);
            order_fields.put(ORDER_FIELD_ACTION_CODE, tokens[11]);
            order_fields.put(ORDER_FIELD_DANGER_CODE, tokens[12]);
            order_fields.put(ORDER_FIELD_RELEVANT_CLINICAL_INFO, tokens[13]);
            order_fields.put(ORDER_FIELD_DATE_SAMPLE_RECEIVED, tokens[14]);
            order_fields.put(ORDER_FIELD_SAMPLE_INFO, tokens[15]);
            order_fields.put(ORDER_FIELD_ORDERING_DOCTOR, tokens[16]);
            order_fields.put(ORDER_FIELD_DOCTOR_PHONE, tokens[17]);
            order_fields.put(ORDER_FIELD_USER1, tokens[18]);
            order_fields.put(ORDER_FIELD_USER2, tokens[19]);
            order_fields.put(ORDER_FIELD_LAB1, tokens[20]);
            order_fields.put(ORDER_FIELD_LAB2, tokens[21]);
            order_fields.put(ORDER_FIELD_DATETIME_REPORTED, tokens[22]);
            order_fields.put(ORDER_FIELD_CHARGE, tokens[23]);
            order_fields.put(ORDER_FIELD_SYSTEM_SECTION, tokens[24]);
            order_fields.put(ORDER_FIELD_REPORT_TYPE, tokens[25]);
            order_fields.put(ORDER_FIELD_RESERVED, tokens[26]);
            order_fields.put(ORDER_FIELD_COLLECTION_WARD, tokens[27]);
            order_fields.put(ORDER_FIELD_NOSOCOMIAL_FLAG, tokens[28]);
            order_fields.put(ORDER_FIELD_SAMPLE_SERVICE, tokens[29]);
            order_fields.put(ORDER_FIELD_SAMPLE_INSTITUTION, tokens[30]);

            return order_fields;
        }
        catch (Exception ex)
        {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            return null;
        }
    }

    /**
     * Parses a result record into 14 entries; the measured value (key 4) and units (key 5) stay as
     * raw text, with no numeric conversion.
     */
    public static Hashtable parseDefaultResultRecord(String record)
    {
        try
        {
            record = removeCR(record);
            record = fillRecordFields(record, RESULT_RECORD_FIELDS_NUMBER);
            String[] tokens = tokenizeRecordFields(record, RESULT_RECORD_FIELDS_NUMBER);

            Hashtable result_fields = new Hashtable();
            result_fields.put(RECORD_TYPE, tokens[0]);
            result_fields.put(SEQUENCE_NUMBER, tokens[1]);
            result_fields.put(RESULT_FIELD_TEST_ID, tokens[2]);
            result_fields.put(RESULT_FIELD_MEASUREMENT_VALUE, tokens[3]);
            result_fields.put(RESULT_FIELD_UNITS, tokens[4]);
            result_fields.put(RESULT_FIELD_REFERENCE_RANGES, tokens[5]);
            result_fields.put(RESULT_FIELD_ABNORMAL_FLAGS, tokens[6]);
            result_fields.put(RESULT_FIELD_CAUSE_OF_ABNORMALITY, tokens[7]);
            result_fields.put(RESULT_FIELD_RESULT_STATUS, tokens[8]);
            result_fields.put(RESULT_FIELD_CHANGE_DATE, tokens[9]);
            result_fields.put(RESULT_FIELD_OPERATOR_ID, tokens[10]);
            result_fields.put(RESULT_FIELD_DATETIME_STARTED, tokens[11]);
            result_fields.put(RESULT_FIELD_DATETIME_ENDED, tokens[12]);
            result_fields.put(RESULT_FIELD_INSTRUMENT_ID, tokens[13]);

            return result_fields;
        }
        catch (Exception ex)
        {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            return null;
        }
    }

    /**
     * Parses a comment record into its five fields; for records from getDefaultCommentRecord, the
     * text under key 4 is the "CRC:&X...&" value.
     */
    public static Hashtable parseDefaultCommentRecord(String record) {
        try
        {
            record = removeCR(record);
            record = fillRecordFields(record, COMMENT_RECORD_FIELDS_NUMBER);
            String[] tokens = tokenizeRecordFields(record, COMMENT_RECORD_FIELDS_NUMBER);

            Hashtable comment_fields = new Hashtable();
            comment_fields.put(RECORD_TYPE, tokens[0]);
            comment_fields.put(SEQUENCE_NUMBER, tokens[1]);
            comment_fields.put(COMMENT_FIELD_SOURCE, tokens[2]);
            comment_fields.put(COMMENT_FIELD_TEXT, tokens[3]);
            comment_fields.put(COMMENT_FIELD_TYPE, tokens[4]);

            return comment_fields;
        }
        catch (Exception ex)
        {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            return null;
        }
    }

    /**
     * Parses a request record into 13 entries, with token i stored under key i + 1, so the
     * starting range id (patient^sample) is under key 3 and the test id under key 5.
     */
    public static Hashtable parseDefaultRequestRecord(String record) {
        try
        {
            record = removeCR(record);
            record = fillRecordFields(record, REQUEST_RECORD_FIELDS_NUMBER);
            String[] tokens = tokenizeRecordFields(record, REQUEST_RECORD_FIELDS_NUMBER);

            Hashtable request_fields = new Hashtable();
            request_fields.put(RECORD_TYPE, tokens[0]);
            // REQUEST_FIELD_SEQUENCE has the same value as SEQUENCE_NUMBER, so both read this
            // entry.
            request_fields.put(REQUEST_FIELD_SEQUENCE, tokens[1]);
            request_fields.put(REQUEST_FIELD_STARTING_RANGE_ID, tokens[2]);
            request_fields.put(REQUEST_FIELD_ENDING_RANGE_ID, tokens[3]);
            request_fields.put(REQUEST_FIELD_TEST_ID, tokens[4]);
            request_fields.put(REQUEST_FIELD_TIME_RANGE, tokens[5]);
            request_fields.put(REQUEST_FIELD_START_DATETIME, tokens[6]);
            request_fields.put(REQUEST_FIELD_END_DATETIME, tokens[7]);
            request_fields.put(REQUEST_FIELD_DOCTOR_NAME, tokens[8]);
            request_fields.put(REQUEST_FIELD_DOCTOR_PHONE, tokens[9]);
            request_fields.put(REQUEST_FIELD_USER1, tokens[10]);
            request_fields.put(REQUEST_FIELD_USER2, tokens[11]);
            request_fields.put(REQUEST_FIELD_STATUS_CODES, tokens[12]);

            return request_fields;
        }
        catch (Exception ex)
        {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            return null;
        }
    }

    /**
     * Parses a termination record into its three fields, with the termination code under key 3.
     */
    public static Hashtable parseDefaultTerminationRecord(String record)
    {
        try
        {
            record = removeCR(record);
            record = fillRecordFields(record, TERMINATION_RECORD_FIELDS_NUMBER);
            String[] tokens = tokenizeRecordFields(record, TERMINATION_RECORD_FIELDS_NUMBER);

            Hashtable termination_fields = new Hashtable();
            termination_fields.put(RECORD_TYPE, tokens[0]);
            termination_fields.put(SEQUENCE_NUMBER, tokens[1]);
            termination_fields.put(TERMINATION_FIELD_CODE, tokens[2]);

            return termination_fields;
        }
        catch (Exception ex)
        {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            return null;
        }
    }

    /**
     * Parses a manufacturer-defined record, keeping only its first five fields; any further
     * manufacturer fields are dropped by the tokenizer.
     */
    public static Hashtable<Integer,String> parseDefaultManufacturerRecord(String record)
    {
        try
        {
            record = removeCR(record);
            record = fillRecordFields(record, MANUFACTURER_RECORD_FIELDS_NUMBER);
            String[] tokens = tokenizeRecordFields(record, MANUFACTURER_RECORD_FIELDS_NUMBER);

            Hashtable<Integer,String> manufacturer_fields = new Hashtable<Integer,String>();
            manufacturer_fields.put(RECORD_TYPE, tokens[0]);
            manufacturer_fields.put(SEQUENCE_NUMBER, tokens[1]);
            manufacturer_fields.put(MANUFACTURER_FIELD_RECORD_SUB_ID, tokens[2]);
            manufacturer_fields.put(MANUFACTURER_FIELD_RAW_OR_TEST_CODE, tokens[3]);
            manufacturer_fields.put(MANUFACTURER_FIELD_RESULT_VALUE, tokens[4]);

            return manufacturer_fields;
        }
        catch (Exception ex)
        {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            return null;
        }
    }

    /**
     * Returns the first record of a message including its terminating CR, or null when the message
     * is null or empty, has no CR, or starts with a CR.
     */
    public static String readFirstRecordInMessage(String message)
    {
        if (message == null || message.equals("")) return null;
        int record_end = message.indexOf(CR);
        // The test is > 0 and not >= 0, so a message whose first character is CR yields null
        // instead of an empty record.
        if (record_end > 0) return message.substring(0, record_end + 1);
        else return null;
    }

    /**
     * Splits off the first record and returns {record with CR, remainder}. The remainder is null
     * when nothing follows the CR, so a caller can feed element 1 back in until it is null. On
     * empty input, a missing CR or a leading CR, both elements are null.
     */
    public static String[] removeFirstRecordInMessage(String message)
    {
        if (message == null || message.equals("")) return new String[] { null, null };
        int record_end = message.indexOf(CR);
        if (record_end > 0)
        {
            String[] record_and_message = new String[2];
            record_and_message[0] = message.substring(0, record_end + 1);
            // Example: "H|1\rL|1\r" gives {"H|1\r", "L|1\r"}; calling again on "L|1\r" gives
            // {"L|1\r", null}.
            if (record_end + 1 < message.length()) record_and_message[1] = message.substring(record_end + 1);
            else record_and_message[1] = null;
            return record_and_message;
        }
        else return new String[] { null, null };
    }

    /**
     * Identifies a record by its first character, accepting either case, and returns the matching
     * uppercase RECORD_TYPE_* string, or null for a null or empty record or an unknown letter.
     */
    public static String getRecordTypeIdentifier(String record)
    {
        if (record == null || record.equals("")) return null;
        // Only the first character is examined, so "Hello" would also be reported as a header
        // record.
        char record_type = record.charAt(0);
        switch(record_type)
        {
            case 'H':
            case 'h':
                return RECORD_TYPE_HEADER;
            case 'P':
            case 'p':
                return RECORD_TYPE_PATIENT;
            case 'O':
            case 'o':
                return RECORD_TYPE_ORDER;
            case 'Q':
            case 'q':
                return RECORD_TYPE_REQUEST;
            case 'R':
            case 'r':
                return RECORD_TYPE_RESULT;
            case 'C':
            case 'c':
                return RECORD_TYPE_COMMENT;
            case 'M':
            case 'm':
                return RECORD_TYPE_MANUFACTURER;
            case 'L':
            case 'l':
                return RECORD_TYPE_TERMINATION;
            default:
                return null;
        }
    }

    /**
     * Returns the local current time as 14 digits: four for the year, then two each for month,
     * day, hour on a 24-hour clock, minute and second. The header builders use it as the message
     * date and time.
     */
    public static String getCurrentMoment()
    {
        // The format is created on each call, so no SimpleDateFormat instance is shared between
        // calls or threads.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
    }

}

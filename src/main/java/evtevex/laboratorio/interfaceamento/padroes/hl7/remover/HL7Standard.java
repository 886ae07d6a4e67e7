/*
 * Builds and parses pipe-delimited laboratory interface records, each terminated by a carriage
 * return, and splits whole messages into those records. The getDefault*Record builders join their
 * arguments into one record string, and most of them write a null argument as an empty field. The
 * parseDefault*Record methods strip the trailing CR and split the record on '|'. They return a
 * Hashtable keyed by the Integer field constants below, or log the exception and return null if
 * parsing fails. Every member is static and no state is kept between calls, so the methods can be
 * called in any order.
 */
package evtevex.laboratorio.interfaceamento.padroes.hl7.remover;

import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;

/** Nessa classe estão contidas as especificações do padrão
 *  HL7.
 */
public class HL7Standard {
  /**
   * Field counts for each record type. The patient, comment, termination and request counts are
   * passed to fillRecordFields and tokenizeRecordFields as the number of tokens to produce, so
   * they set the highest index that the matching parser may read.
   */
  public static int HEADER_RECORD_FIELDS_NUMBER                 = 14;
  public static int PATIENT_RECORD_FIELDS_NUMBER                = 35;
  public static int ORDER_RECORD_FIELDS_NUMBER                  = 31;
  public static int RESULT_RECORD_FIELDS_NUMBER                 = 14;
  public static int COMMENT_RECORD_FIELDS_NUMBER                = 5;
  public static int REQUEST_RECORD_FIELDS_NUMBER                = 13;
  public static int TERMINATION_RECORD_FIELDS_NUMBER            = 3;
  public static int MANUFACTURER_RECORD_FIELDS_NUMBER           = 3;

  /**
   * Hashtable keys shared by several parsers. Hashtable compares Integer keys by value, so
   * RECORD_TYPE and any other constant equal to 1 address the same entry, for example
   * PATIENT_FIELD_RECORD_ID.
   */
  public static Integer RECORD_TYPE                             = new Integer(1);
  public static Integer SEQUENCE_NUMBER                         = new Integer(2);

  /**
   * Header keys are positions counted from 1, so parseDefaultHeaderRecord stores tokens[8] under
   * key 9 and tokens[9] under key 10.
   */
  public static Integer HEADER_FIELD_RECORD_ID                  = new Integer(1);
  public static Integer HEADER_FIELD_MESSAGE_TYPE               = new Integer(9);
  public static Integer HEADER_FIELD_MESSAGE_CONTROL_ID         = new Integer(10);

  /**
   * Patient keys run from 1 to 35, and parseDefaultPatientRecord stores tokens[n-1] under key n.
   * PATIENT_RECORD_FIELDS_NUMBER must therefore be at least 35.
   */
  public static Integer PATIENT_FIELD_RECORD_ID                 = new Integer(1);
  public static Integer PATIENT_FIELD_SEQUENCE                  = new Integer(2);
  public static Integer PATIENT_FIELD_PATIENT_ID                = new Integer(3);
  public static Integer PATIENT_FIELD_LABORATORY_PID            = new Integer(4);
  public static Integer PATIENT_FIELD_SYSTEM_PID                = new Integer(5);
  public static Integer PATIENT_FIELD_NAME                      = new Integer(6);
  public static Integer PATIENT_FIELD_MAIDEN_NAME               = new Integer(7);
  public static Integer PATIENT_FIELD_BIRTHDATE                 = new Integer(8);
  public static Integer PATIENT_FIELD_SEX                       = new Integer(9);
  public static Integer PATIENT_FIELD_RACE                      = new Integer(10);
  public static Integer PATIENT_FIELD_ADDRESS                   = new Integer(11);
  public static Integer PATIENT_FIELD_RESERVED                  = new Integer(12);
  public static Integer PATIENT_FIELD_PHONE                     = new Integer(13);
  public static Integer PATIENT_FIELD_DOCTOR                    = new Integer(14);
  public static Integer PATIENT_FIELD_SPECIAL1                  = new Integer(15);
  public static Integer PATIENT_FIELD_SPECIAL2                  = new Integer(16);
  public static Integer PATIENT_FIELD_HEIGHT                    = new Integer(17);
  public static Integer PATIENT_FIELD_WEIGHT                    = new Integer(18);
  public static Integer PATIENT_FIELD_DIAGNOSIS                 = new Integer(19);
  public static Integer PATIENT_FIELD_MEDICATIONS               = new Integer(20);
  public static Integer PATIENT_FIELD_DIET                      = new Integer(21);
  public static Integer PATIENT_FIELD_PRACTICE1                 = new Integer(22);
  public static Integer PATIENT_FIELD_PRACTICE2                 = new Integer(23);
  public static Integer PATIENT_FIELD_DATE_IN_HOSPITAL          = new Integer(24);
  public static Integer PATIENT_FIELD_ADMISSION_STATUS          = new Integer(25);
  public static Integer PATIENT_FIELD_LOCATION                  = new Integer(26);
  public static Integer PATIENT_FIELD_ALTERNATIVE_DIAGNOSTIC_CODES = new Integer(27);
  public static Integer PATIENT_FIELD_DIAGNOSTIC_CODES          = new Integer(28);
  public static Integer PATIENT_FIELD_RELIGION                  = new Integer(29);
  public static Integer PATIENT_FIELD_MARITAL_STATUS            = new Integer(30);
  public static Integer PATIENT_FIELD_ISOLATION_STATUS          = new Integer(31);
  public static Integer PATIENT_FIELD_LANGUAGE                  = new Integer(32);
  public static Integer PATIENT_FIELD_HOSPITAL_SERVICE          = new Integer(33);
  public static Integer PATIENT_FIELD_HOSPITAL_INSTITUTION      = new Integer(34);
  public static Integer PATIENT_FIELD_DOSAGE_CATEGORY           = new Integer(35);

  /**
   * Order keys also count from 1, so the sample id under key 3 is tokens[2]. That is the field
   * where the getDefaultOrderRecord overloads write sample_id.
   */
  public static Integer ORDER_FIELD_RECORD_ID                   = new Integer(1);
  public static Integer ORDER_FIELD_SAMPLE_ID                   = new Integer(3);

  /**
   * Result keys count from 0, unlike the other groups, so parseDefaultResultRecord stores
   * tokens[n] under key n. Its token array has RESULT_FIELD_RESPONSIBLE_OBSERVER + 1 = 17 entries,
   * covering keys 0 to 16.
   */
  public static Integer RESULT_FIELD_RECORD_ID                      = new Integer(0);
  public static Integer RESULT_FIELD_SEQUENCE_ID                    = new Integer(1);
  public static Integer RESULT_FIELD_VALUE_TYPE                     = new Integer(2);
  public static Integer RESULT_FIELD_TEST_ID                        = new Integer(3);
  public static Integer RESULT_FIELD_TEST_SUB_ID                    = new Integer(4);
  public static Integer RESULT_FIELD_OBSERVATION_VALUE              = new Integer(5);
  public static Integer RESULT_FIELD_UNITS                          = new Integer(6);
  public static Integer RESULT_FIELD_REFERENCE_RANGES               = new Integer(7);
  public static Integer RESULT_FIELD_ABNORMAL_FLAGS                 = new Integer(8);
  public static Integer RESULT_FIELD_PROBABILITY                    = new Integer(9);
  public static Integer RESULT_FIELD_NATURE_ABNORMAL_FLAGS          = new Integer(10);
  public static Integer RESULT_FIELD_OBSERVE_RESULT_STATUS          = new Integer(11);
  public static Integer RESULT_FIELD_DATA_LAST_OBSERVE_NORMAL_VALUES = new Integer(12);
  public static Integer RESULT_FIELD_USER_DEFINED_ACCESS_CHECKS     = new Integer(13);
  public static Integer RESULT_FIELD_DATE_TIME_OBSERVATION          = new Integer(14);
  public static Integer RESULT_FIELD_PRODUCERS_ID                   = new Integer(15);
  public static Integer RESULT_FIELD_RESPONSIBLE_OBSERVER           = new Integer(16);
  public static Integer RESULT_FIELD_OBSERVATION_METHOD             = new Integer(17);

  /**
   * Comment keys 3 to 5 receive tokens 2 to 4. Keys 1 and 2 coincide in value with RECORD_TYPE and
   * SEQUENCE_NUMBER, which the parser uses for the first two tokens.
   */
  public static Integer COMMENT_FIELD_RECORD_ID                 = new Integer(1);
  public static Integer COMMENT_FIELD_SEQUENCE                  = new Integer(2);
  public static Integer COMMENT_FIELD_SOURCE                    = new Integer(3);
  public static Integer COMMENT_FIELD_TEXT                      = new Integer(4);
  public static Integer COMMENT_FIELD_TYPE                      = new Integer(5);

  /**
   * Request keys mix both numberings: key 0 holds tokens[0] and key 9 holds tokens[8].
   */
  public static Integer REQUEST_FIELD_RECORD_ID                 = new Integer(0);
  public static Integer REQUEST_FIELD_SAMPLE_ID                 = new Integer(9); //Q|1|MD12|MD12||^^^56||||||||O

  public static Integer TERMINATION_FIELD_RECORD_ID             = new Integer(1);
  public static Integer TERMINATION_FIELD_SEQUENCE              = new Integer(2);
  public static Integer TERMINATION_FIELD_CODE                  = new Integer(3);

  /**
   * Record type identifiers, compared against the first pipe-delimited token of a record, which
   * getRecordTypeIdentifier returns.
   */
  public static String RECORD_TYPE_HEADER                       = "MSH";
  public static String RECORD_TYPE_PATIENT                      = "PID";
  public static String RECORD_TYPE_ORDER                        = "OBR";
  public static String RECORD_TYPE_REQUEST                      = "QRD";
  public static String RECORD_TYPE_RESULT                       = "OBX";
  public static String RECORD_TYPE_COMMENT                      = "C";
  public static String RECORD_TYPE_MANUFACTURER                 = "C";
  public static String RECORD_TYPE_TERMINATION                  = "L";

  /**
   * Carriage return (char 13). Every builder ends its record with it, and splitMessage,
   * readFirstRecordInMessage and removeFirstRecordInMessage use it as the record boundary.
   */
  public static String CR                                       = String.valueOf((char)13);

  /**
   * Emits a fixed header layout. Counting tokens from 0: encodingCharacters is 1,
   * sendingApplication 2, sendingFamily 3, the timestamp 6, messageType 8, messageControlId 9, the
   * literal P 10, versionApplication 11, type 15 and the literal ASCII 17. Positions 8 and 9 are
   * the ones parseDefaultHeaderRecord and getMessageType read back.
   */
  public static String getDefaultHeaderRecord(String encodingCharacters, String sendingApplication, String sendingFamily,
                                              String messageType, String messageControlId, String versionApplication, String type) {
    StringBuilder record = new StringBuilder("MSH|");
    record.append(encodingCharacters);
    record.append("|");
    record.append(sendingApplication);
    record.append("|");
    record.append(sendingFamily);
    // The three separators leave tokens 4 and 5 empty, so the timestamp from getCurrentMoment
    // lands at token 6.
    record.append("|||");
    record.append(getCurrentMoment());
    record.append("||");
    record.append(messageType);
    record.append("|");
    record.append(messageControlId);
    record.append("|P|");
    record.append(versionApplication);
    // Four separators leave tokens 12 to 14 empty, placing type at token 15.
    record.append("||||");
    record.append(type);
    record.append("||ASCII|||");
    record.append(CR);
    return record.toString();
  }

  /* Example:
    P
    Record type.
    2
    Sequence number of this record.
    1234
    Patient posterior keys from the laboratory data base.
    Last^First
    Patient name (Last^First).
    X
     Patient sex (M, F, X).
  */
  public static String getDefaultPatientRecord(int patient_sequence, String patient_id, String laboratory_pid, String pac_nome, String pac_sobrenome, String pac_sexo) {
    // Produces "P|seq|pid|labpid||name|||sex|" followed by CR. Name sits at token 5 and sex at
    // token 8, the positions parseDefaultPatientRecord maps to PATIENT_FIELD_NAME and
    // PATIENT_FIELD_SEX.
    StringBuilder record = new StringBuilder("P|");
    record.append(patient_sequence);
    record.append("|");
    record.append((patient_id == null) ? "" : patient_id);
    record.append("|");
    record.append((laboratory_pid == null) ? "" : laboratory_pid);
    record.append("||");
    record.append((pac_sobrenome == null) ? "" : pac_sobrenome);
    // Surname comes first, then "^" and the first name. A null surname with a non-null first name
    // yields "^First", and a null first name adds no caret at all.
    record.append((pac_nome == null) ? "" : "^" + pac_nome);
    record.append("|||");
    record.append((pac_sexo == null) ? "" : pac_sexo);
    record.append("|");
    record.append(CR);
    return record.toString();
  }

  /* Example:
    O
    Record identifier.
    5
    Order sequence number.
    Phosphorus
    Test ID (Code), test ID (Name) and dilution.
    R
    Priority
  */
  public static String getDefaultOrderRecord(int order_sequence, String sample_id, String test_item_number, String test_item_name, String dilution, String priority, String action_code, String report_type) {
    // The test field is token 4, priority token 5, action_code token 11 and report_type token 25.
    // Token 3 is always empty here. If test_item_number is null, the whole test field is empty
    // even when a name or dilution is given.
    StringBuilder record = new StringBuilder("O|");
    record.append(order_sequence);
    record.append("|");
    record.append( (sample_id==null) ? "" : sample_id );
    record.append("||");
    if (test_item_number != null) {
      record.append( "^^^" );
      record.append( test_item_number );
      record.append( (test_item_name==null) ? "" : "^" + test_item_name );
      record.append( (dilution==null) ? "" : "^" + dilution );
    }
    record.append("|");
    record.append( (priority==null) ? "" : priority );
    record.append("||||||");
    record.append( (action_code==null) ? "" : action_code );
    record.append("||||||||||||||");
    record.append( (report_type==null) ? "" : report_type );
    record.append("|");
    record.append(CR);
    return record.toString();
  }

  /**
   * Same layout as the single-test overload, with sample_type added at token 15 and report_type
   * still at 25. The repeated tests all go into token 4, and both arrays contribute each entry's
   * getNomeExame() value.
   */
  public static String getDefaultOrderRecord(int order_sequence, String sample_id, ExameMaterial[] test_item_numbers, ExameMaterial[] test_item_names, String dilution, String priority, String action_code, String sample_type, String report_type) {
    StringBuilder record = new StringBuilder("O|");
    record.append(order_sequence);
    record.append("|");
    record.append( (sample_id==null) ? "" : sample_id );
    record.append( "||" );
    // Only the first entry is checked before the field is written. If test_item_numbers[0] is
    // null, no test is written, even when later entries are present.
    if (test_item_numbers != null && test_item_numbers[0] != null) {
      record.append( "^^^" );
      record.append( test_item_numbers[0].getNomeExame() );
      record.append( (test_item_names!=null && test_item_names[0]!=null) ? "^" + test_item_names[0].getNomeExame() : "" );
      record.append( (dilution==null) ? "" : "^" + dilution );

      // Starts at index 1 because entry 0 was written above. Null entries are skipped without
      // leaving an empty repetition. For example, codes A and B with no names or dilution produce
      // "^^^A\^^^B".
      for (int i=1; i<test_item_numbers.length; i++) {
        if (test_item_numbers[i] != null) {
          // The Java literal "\\^^^" writes a backslash followed by three carets, which separates
          // one test from the next within the same field.
          record.append( "\\^^^" );
          record.append( test_item_numbers[i].getNomeExame() );
          record.append( (test_item_names!=null && test_item_names[i]!=null) ? "^" + test_item_names[i].getNomeExame() : "" );
          // The same dilution is attached to every test in the list.
          record.append( (dilution==null) ? "" : "^" + dilution );
        }
      }
    }
    record.append( "|" );
    record.append( (priority==null) ? "" : priority );
    record.append( "||||||" );
    record.append( (action_code==null) ? "" : action_code );
    record.append( "||||" );
    record.append( (sample_type==null) ? "" : sample_type );
    record.append( "||||||||||" );
    record.append( (report_type==null) ? "" : report_type );
    record.append( "|" );
    record.append(CR);

    return record.toString();
  }

  /**
   * Differs from the previous overload only in writing sample_id_type into token 3, which the
   * other overloads leave empty. All later fields keep the same positions: tests at 4, priority 5,
   * action_code 11, sample_type 15, report_type 25.
   */
  public static String getDefaultOrderRecord(int order_sequence, String sample_id, String sample_id_type, ExameMaterial[] test_item_numbers, ExameMaterial[] test_item_names, String dilution, String priority, String action_code, String sample_type, String report_type) {
    StringBuilder record = new StringBuilder("O|");
    record.append(order_sequence);
    record.append("|");
    record.append( (sample_id==null) ? "" : sample_id );
    record.append("|");
    record.append( (sample_id_type==null) ? "" : sample_id_type );
    record.append("|");
    if (test_item_numbers != null && test_item_numbers[0] != null) {
      record.append( "^^^" );
      record.append( test_item_numbers[0].getNomeExame() );
      record.append( (test_item_names!=null && test_item_names[0]!=null) ? "^" + test_item_names[0].getNomeExame() : "" );
      record.append( (dilution==null) ? "" : "^" + dilution );

      for (int i=1; i<test_item_numbers.length; i++) {
        if (test_item_numbers[i] != null) {
          record.append( "\\^^^" );
          record.append( test_item_numbers[i].getNomeExame() );
          record.append( (test_item_names!=null && test_item_names[i]!=null) ? "^" + test_item_names[i].getNomeExame() : "" );
          record.append( (dilution==null) ? "" : "^" + dilution );
        }
      }
    }
    record.append( "|" );
    record.append( (priority==null) ? "" : priority );
    record.append( "||||||" );
    record.append( (action_code==null) ? "" : action_code );
    record.append( "||||" );
    record.append( (sample_type==null) ? "" : sample_type );
    record.append( "||||||||||" );
    record.append( (report_type==null) ? "" : report_type );
    record.append( "|" );
    record.append(CR);
    return record.toString();
  }

  /**
   * Always uses sequence 1. Token 2 is the patient id, followed by "^" and the sample id when
   * sample_id is non-null. The test goes in token 4, the time range in token 5 and request_code in
   * token 12.
   */
  public static String getDefaultEnquiryRecord(String patient_id, String sample_id, String test_item_id, String test_item_name, String request_time_range, String request_code) {
    StringBuilder record = new StringBuilder("Q|1|");
    record.append( (patient_id==null) ? "" : patient_id );
    record.append( (sample_id==null) ? "" : "^" + sample_id );
    record.append( "||" );
    // "ALL" is matched case-insensitively and written exactly as given, without the "^^^" prefix
    // that a specific test id receives. For example, "all" stays "all", while "56" becomes
    // "^^^56".
    record.append( (test_item_id==null) ? "" : (test_item_id.toUpperCase().equals("ALL") ? test_item_id : "^^^" + test_item_id) );
    record.append( (test_item_name==null) ? "" : "^" + test_item_name );
    record.append( "|" );
    record.append( (request_time_range==null) ? "" : request_time_range );
    record.append( "|||||||" );
    record.append( (request_code==null) ? "" : request_code );
    record.append( "|" );
    record.append(CR);
    return record.toString();
  }

  /* Example:
    L
    Record identifier.
    12
    Record sequence number.
    N
    Termination Code.
  */
  public static String getDefaultTerminationRecord(String termination_code) {
    // Sequence is fixed at 1. A null code leaves "L|1||", which parseDefaultTerminationRecord
    // reads back as an empty TERMINATION_FIELD_CODE.
    StringBuilder record = new StringBuilder("L|1|");
    record.append( (termination_code==null) ? "" : termination_code );
    record.append("|");
    record.append(CR);
    return record.toString();
  }

  /**
   * Output is "C|1|I|CRC:&X<crc>&|G" followed by CR, with no separator before the CR. Parsed with
   * parseDefaultCommentRecord, the CRC text becomes COMMENT_FIELD_TEXT (token 3) and "G" becomes
   * COMMENT_FIELD_TYPE (token 4). A null crc is written as the text "null".
   */
  public static String getDefaultCommentRecord(String crc) {
    StringBuilder record = new StringBuilder("C|1|I|");
    record.append("CRC:&X" + crc + "&");
    record.append("|G");
    record.append(CR);
    return record.toString();
  }

  /**
   * Removes at most one trailing CR and leaves a string without one unchanged. A null record
   * throws NullPointerException, which each parser that calls this catches, logs and turns into a
   * null result.
   */
  public static String removeCR(String record) {
    if (record.endsWith(CR)) {
      record = record.substring(0, record.length()-1);
    }
    return record;
  }

  /**
   * Appends separators until n, the count from StringUtil.contaOcorrencias, reaches fields_number
   * - 1. The record then has enough separators to delimit fields_number fields, for example "L|1"
   * with 3 fields gains one bar to become "L|1|". A record already at or above the count is
   * returned unchanged.
   */
  public static String fillRecordFields(String record, int fields_number){
    int n = StringUtil.contaOcorrencias( new StringBuilder(record), '|' );
    StringBuilder temp = new StringBuilder(record);
    for (; n < fields_number-1; n++)
      temp.append("|");
    return temp.toString();
  }

  /**
   * String.split drops trailing empty strings, so "L|1||" splits into only two pieces. The loop
   * pads the missing positions with "" so that indexes below fields_number never go out of bounds.
   * Pieces beyond fields_number are discarded.
   */
  public static String[] tokenizeRecordFields(String record, int fields_number) {
    String[] temp = record.split( "[|]" );
    String[] tokens = new String[fields_number];
    for (int i=0; i<tokens.length; i++) {
      tokens[i] = (i<temp.length) ? temp[i] : "";
    }
    return tokens;
  }

  /**
   * Each element is one record without its CR. Because split drops trailing empties, a message
   * ending in CR adds no empty last element, but consecutive CRs inside the message produce empty
   * records.
   */
  public static LinkedList splitMessage(String message) {
    LinkedList message_records = new LinkedList();
    String[] records = message.split( String.valueOf(CR) );
    for (int i=0; i<records.length; i++) {
      message_records.addLast(records[i]);
    }
    return message_records;
  }

  /**
   * Reads only the record type and tokens 8 and 9. These match where getDefaultHeaderRecord writes
   * messageType and messageControlId.
   */
  public static Hashtable parseDefaultHeaderRecord(String record) {
    try {
      record = HL7Standard.removeCR(record);
      // No padding is done here. A header with fewer than 10 non-trailing-empty tokens throws
      // ArrayIndexOutOfBoundsException, which the catch logs before returning null.
      String[] tokens = record.split( "\\|" );

      Hashtable header_fields = new Hashtable();

      header_fields.put(RECORD_TYPE, tokens[0]);
      header_fields.put(HEADER_FIELD_MESSAGE_TYPE, tokens[8]);
      header_fields.put(HEADER_FIELD_MESSAGE_CONTROL_ID, tokens[9]);

      return header_fields;
    } catch (Exception ex) {
      ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
      return null;
    }
  }

  /**
   * Padding to PATIENT_RECORD_FIELDS_NUMBER (35) tokens lets a short record such as the one from
   * getDefaultPatientRecord map every index from 0 to 34. Absent fields become empty strings,
   * never missing keys.
   */
  public static Hashtable parseDefaultPatientRecord(String record) {
    try {
      record = HL7Standard.removeCR(record);
      record = HL7Standard.fillRecordFields(record, PATIENT_RECORD_FIELDS_NUMBER);
      String[] tokens = HL7Standard.tokenizeRecordFields(record, PATIENT_RECORD_FIELDS_NUMBER);

      Hashtable patient_fields = new Hashtable();

      patient_fields.put(RECORD_TYPE, tokens[0]);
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
    } catch (Exception ex) {
      ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
      return null;
    }
  }

  /**
   * Only the record id and the sample id are extracted. Without padding, a record with fewer than
   * three tokens throws, and the catch turns that into a logged null return.
   */
  public static Hashtable<Integer, String> parseDefaultOrderRecord(String record) {
    try {
      record = HL7Standard.removeCR(record);
      String[] tokens = record.split( "\\|" );

      Hashtable<Integer, String> order_fields = new Hashtable<Integer, String>();

      order_fields.put(ORDER_FIELD_RECORD_ID, tokens[0]);
      order_fields.put(ORDER_FIELD_SAMPLE_ID, tokens[2]);

      return order_fields;
    } catch (Exception ex) {
      ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
      return null;
    }
  }

  /**
   * Key 17, RESULT_FIELD_OBSERVATION_METHOD, is never filled, because the token array stops at
   * index 16.
   */
  public static Hashtable parseDefaultResultRecord(String record) {
    try {
      record = HL7Standard.removeCR(record);
      // Padded to 17 tokens, so an OBX whose trailing fields are empty parses with empty strings
      // in those fields.
      String[] tokens = HL7Standard.tokenizeRecordFields(record, RESULT_FIELD_RESPONSIBLE_OBSERVER.intValue() + 1);

      Hashtable<Integer, String> result_fields = new Hashtable<Integer, String>();

      result_fields.put(RESULT_FIELD_RECORD_ID, tokens[0]);
      result_fields.put(RESULT_FIELD_SEQUENCE_ID, tokens[1]);
      result_fields.put(RESULT_FIELD_VALUE_TYPE, tokens[2]);
      result_fields.put(RESULT_FIELD_TEST_ID, tokens[3]);
      result_fields.put(RESULT_FIELD_TEST_SUB_ID, tokens[4]);
      result_fields.put(RESULT_FIELD_OBSERVATION_VALUE, tokens[5]);
      result_fields.put(RESULT_FIELD_UNITS, tokens[6]);
      result_fields.put(RESULT_FIELD_REFERENCE_RANGES, tokens[7]);
      result_fields.put(RESULT_FIELD_ABNORMAL_FLAGS, tokens[8]);
      result_fields.put(RESULT_FIELD_PROBABILITY, tokens[9]);
      result_fields.put(RESULT_FIELD_NATURE_ABNORMAL_FLAGS, tokens[10]);
      result_fields.put(RESULT_FIELD_OBSERVE_RESULT_STATUS, tokens[11]);
      result_fields.put(RESULT_FIELD_DATA_LAST_OBSERVE_NORMAL_VALUES, tokens[12]);
      result_fields.put(RESULT_FIELD_USER_DEFINED_ACCESS_CHECKS, tokens[13]);
      result_fields.put(RESULT_FIELD_DATE_TIME_OBSERVATION, tokens[14]);
      result_fields.put(RESULT_FIELD_PRODUCERS_ID, tokens[15]);
      result_fields.put(RESULT_FIELD_RESPONSIBLE_OBSERVER, tokens[16]);

      return result_fields;
    } catch (Exception ex) {
      ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
      return null;
    }
  }

  public static Hashtable parseDefaultCommentRecord(String record) {
    try {
      record = HL7Standard.removeCR(record);
      record = HL7Standard.fillRecordFields(record, COMMENT_RECORD_FIELDS_NUMBER);
      String[] tokens = HL7Standard.tokenizeRecordFields(record, COMMENT_RECORD_FIELDS_NUMBER);

      Hashtable comment_fields = new Hashtable();

      comment_fields.put(RECORD_TYPE, tokens[0]);
      comment_fields.put(SEQUENCE_NUMBER, tokens[1]);
      comment_fields.put(COMMENT_FIELD_SOURCE, tokens[2]);
      comment_fields.put(COMMENT_FIELD_TEXT, tokens[3]);
      comment_fields.put(COMMENT_FIELD_TYPE, tokens[4]);

      return comment_fields;
    } catch (Exception ex) {
      ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
      return null;
    }
  }

  //QRD|20121114174848|R|D|139|||RD|010000232504|OTH|||T|
  public static Hashtable parseDefaultRequestRecord(String record) {
    // Only the record id and the sample id are extracted from the request record.
    try {
      // The CR is not stripped here, so if the record ends at a field that is read, the CR stays
      // in that token. The sample id is the who subject filter, token 8; missing trailing fields
      // are padded with empty strings.
      String[] tokens = HL7Standard.tokenizeRecordFields(record, REQUEST_RECORD_FIELDS_NUMBER);

      Hashtable<Integer, String> request_fields = new Hashtable<Integer, String>();

      request_fields.put(REQUEST_FIELD_RECORD_ID, tokens[0]);
      request_fields.put(REQUEST_FIELD_SAMPLE_ID, tokens[8]);

      return request_fields;
    } catch (Exception ex) {
      ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
      return null;
    }
  }

  //EXAMPLE = L|1|N|
  public static Hashtable parseDefaultTerminationRecord(String record) {
    // "L|1|N|" parses to L, 1 and N. A bare "L" is padded to "L||", so the sequence and code come
    // back as empty strings.
    try {
      record = HL7Standard.removeCR(record);
      record = HL7Standard.fillRecordFields(record, TERMINATION_RECORD_FIELDS_NUMBER);
      String[] tokens = HL7Standard.tokenizeRecordFields(record, TERMINATION_RECORD_FIELDS_NUMBER);

      Hashtable termination_fields = new Hashtable();

      termination_fields.put(RECORD_TYPE, tokens[0]);
      termination_fields.put(SEQUENCE_NUMBER, tokens[1]);
      termination_fields.put(TERMINATION_FIELD_CODE, tokens[2]);

      return termination_fields;
    } catch (Exception ex) {
      ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
      return null;
    }
  }

  /**
   * The returned record keeps its trailing CR. Null is returned when the message is null or empty,
   * has no CR, or starts with a CR (index 0), because the test is record_end > 0.
   */
  public static String readFirstRecordInMessage(String message) {
    if (message == null || message.equals("")) return null;
    int record_end = message.indexOf(CR);
    if ( record_end > 0 ) {
      String record = message.substring(0, record_end + 1);
      return record;
    }
    else return null;
  }

  /**
   * Returns {record with its CR, remainder}. The remainder is null when that CR is the last
   * character, and both entries are null under the same conditions that make
   * readFirstRecordInMessage return null. For example, "A|1\rB|2\r" gives {"A|1\r", "B|2\r"}, and
   * passing the remainder again gives {"B|2\r", null}.
   */
  public static String[] removeFirstRecordInMessage(String message) {
    if (message == null || message.equals("")) return new String[]{null,null};
    int record_end = message.indexOf(CR);
    if ( record_end > 0 ) {
      String[] record_and_message = new String[2];
      record_and_message[0] = message.substring(0, record_end + 1);
      if ((record_end + 1) < message.length()) record_and_message[1] = message.substring(record_end + 1);
      else record_and_message[1] = null;
      return record_and_message;
    }
    else return new String[]{null,null};
  }

  /**
   * Returns the text before the first '|', for example "MSH" for a header. A record with no
   * separator is returned whole, including any trailing CR.
   */
  public static String getRecordTypeIdentifier(String record) {
    if (record == null || record.equals("")) return null;
    String pars[] = record.split("\\|");
    return pars[0];
  }

  /**
   * Token 8 is where getDefaultHeaderRecord writes messageType. A record with fewer than nine
   * non-trailing-empty tokens throws ArrayIndexOutOfBoundsException, and since there is no catch
   * here, the exception reaches the caller.
   */
  public static String getMessageType(String record) {
    if (record == null || record.equals("")) return null;
    String pars[] = record.split("\\|");
    return pars[8];
  }

  /**
   * Formats the current time in the default time zone as 14 digits, year to second, for example
   * 20240102030405 for 2024-01-02 03:04:05. Because a new SimpleDateFormat is created on each
   * call, no formatter instance is ever shared between threads.
   */
  public static String getCurrentMoment() {
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
    return df.format(new Date(System.currentTimeMillis()));
  }

}

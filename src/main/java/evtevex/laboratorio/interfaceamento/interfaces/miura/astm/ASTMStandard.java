/*
 * Builds outgoing instrument messages as pipe-separated ASTM-style records, each ended by a
 * carriage return, and parses incoming records back into tables of field values. The
 * getDefault*Record methods join fields in fixed positions, write an empty field for most null
 * arguments and end the record with CR. Incoming text is cut into records with splitMessage or
 * with readFirstRecordInMessage and removeFirstRecordInMessage. Each record is classified by
 * getRecordTypeIdentifier and then handed to the matching parseDefault*Record method. Each parser
 * runs removeCR, fillRecordFields and tokenizeRecordFields in that order, then files token i under
 * the Integer key i+1 taken from the constants at the top. All members are static, so the only
 * shared state is those static fields.
 */
package evtevex.laboratorio.interfaceamento.interfaces.miura.astm;

import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;

public class ASTMStandard {
    
    /**
     * Number of fields each parse method tokenizes its record type into. fillRecordFields pads to
     * this count and tokenizeRecordFields sizes its array with it, so each parser can read indices
     * 0 to N-1. If one of these is set below the highest index its parser reads, that parser
     * throws, catches the exception, logs it and returns null.
     */
    public static int HEADER_RECORD_FIELDS_NUMBER  = 14;
    public static int PATIENT_RECORD_FIELDS_NUMBER = 35;
    public static int ORDER_RECORD_FIELDS_NUMBER   = 31;
    public static int RESULT_RECORD_FIELDS_NUMBER  = 14;
    public static int COMMENT_RECORD_FIELDS_NUMBER = 5;
    public static int REQUEST_RECORD_FIELDS_NUMBER = 13;
    public static int TERMINATION_RECORD_FIELDS_NUMBER = 3;
    public static int MANUFACTURER_RECORD_FIELDS_NUMBER = 5;

    /*
     * GENERAL FIELDS
     */
    
    public static Integer RECORD_TYPE    = new Integer(1);
    /**
     * Keys 1 and 2 are the record-type and sequence positions that every record type shares. Each
     * parser stores token 0 under RECORD_TYPE, and every parser except the header parser stores
     * token 1 under a key equal to 2. Hashtable compares keys with equals, so a value stored under
     * RECORD_TYPE is also found with any other constant holding 1, such as HEADER_FIELD_RECORD_ID.
     */
    public static Integer SEQUENCE_NUMBER = new Integer(2);

    /*
     * HEADER RECORD FIELDS
     */
    public static Integer HEADER_FIELD_RECORD_ID     = new Integer(1);
    /**
     * Header keys are 1-based field positions. parseDefaultHeaderRecord puts token i under key
     * i+1, so the second field, the delimiters, is key 2 and the 14th field, the timestamp, is key
     * 14.
     */
    public static Integer HEADER_FIELD_DELIMITERS    = new Integer(2);  
    public static Integer HEADER_FIELD_MSG_CONTROL_ID = new Integer(3);
    public static Integer HEADER_FIELD_ACCESS_PASSWORD = new Integer(4);
    public static Integer HEADER_FIELD_SENDER_ID     = new Integer(5);  
    public static Integer HEADER_FIELD_SENDER_ADDRESS = new Integer(6);
    public static Integer HEADER_FIELD_RESERVED = new Integer(7);
    public static Integer HEADER_FIELD_SENDER_PHONE = new Integer(8);
    public static Integer HEADER_FIELD_SENDER_QUALITY = new Integer(9);
    public static Integer HEADER_FIELD_RECEIVER_ID = new Integer(10);
    public static Integer HEADER_FIELD_ANNOTATION = new Integer(11);
    public static Integer HEADER_FIELD_PROCESS_ID = new Integer(12);
    public static Integer HEADER_FIELD_VERSION_NUMBER = new Integer(13);
    public static Integer HEADER_FIELD_DATETIME = new Integer(14);

    /*
     * PATIENT RECORD FIELDS
     */
    public static Integer PATIENT_FIELD_RECORD_ID   = new Integer(1);
    /**
     * Patient keys follow the same 1-based rule. In a record from getDefaultPatientRecord the name
     * lands at key 6, the birth date at key 8 and sex at key 9.
     */
    public static Integer PATIENT_FIELD_SEQUENCE    = new Integer(2); 
    public static Integer PATIENT_FIELD_PATIENT_ID  = new Integer(3);
    public static Integer PATIENT_FIELD_LABORATORY_PID = new Integer(4);
    public static Integer PATIENT_FIELD_SYSTEM_PID  = new Integer(5);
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

    /*
     * ORDER/TEST RECORD FIELDS
     */
    public static Integer ORDER_FIELD_RECORD_ID     = new Integer(1);  
    /**
     * Order keys are 1-based positions. The order builders place the test list at key 5, priority
     * at key 6, action code at key 12 and report type at key 26.
     */
    public static Integer ORDER_FIELD_SEQUENCE      = new Integer(2); 
    public static Integer ORDER_FIELD_SAMPLE_ID     = new Integer(3);
    public static Integer ORDER_FIELD_SYSTEM_SID    = new Integer(4);
    public static Integer ORDER_FIELD_TEST_ID       = new Integer(5);  
    public static Integer ORDER_FIELD_PRIORITY      = new Integer(6);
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
            
    
    /*
     * RESULT RECORD FIELDS
     */
    public static Integer RESULT_FIELD_RECORD_ID = new Integer(1);
    /**
     * Result keys are read by parseDefaultResultRecord. That parser files token 1 under
     * SEQUENCE_NUMBER, which equals RESULT_FIELD_SEQUENCE_ID, so a lookup with either key finds
     * the sequence.
     */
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

    /*
     * COMMENT RECORD FIELDS
     */
    public static Integer COMMENT_FIELD_RECORD_ID = new Integer(1);
    public static Integer COMMENT_FIELD_SEQUENCE = new Integer(2);
    public static Integer COMMENT_FIELD_SOURCE = new Integer(3);
    public static Integer COMMENT_FIELD_TEXT = new Integer(4);
    public static Integer COMMENT_FIELD_TYPE = new Integer(5);

    /* 
     * MANUFACTURER'S INFORMATION RECORD FIELDS
     */
    public static Integer MANUFACTURER_FIELD_RECORD_ID = new Integer(1); 
    /**
     * Only five manufacturer positions are parsed; tokenizeRecordFields discards any field after
     * the fifth.
     */
    public static Integer MANUFACTURER_FIELD_SEQUENCE  = new Integer(2); 
    public static Integer MANUFACTURER_FIELD_RECORD_SUB_ID = new Integer(3);
    public static Integer MANUFACTURER_FIELD_RAW_OR_TEST_CODE = new Integer(4);
    public static Integer MANUFACTURER_FIELD_RESULT_VALUE = new Integer(5);

    
    /*
     * REQUEST INFORMATION RECORD FIELDS
     */
    public static Integer REQUEST_FIELD_RECORD_ID = new Integer(1);
    /**
     * getDefaultEnquiryRecord places patient^sample at key 3, the test at key 5, the time range at
     * key 6 and the request code at key 13.
     */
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

    /*
     * TERMINATION RECORD FIELDS
     */
    public static Integer TERMINATION_FIELD_RECORD_ID = new Integer(1);
    /**
     * getDefaultTerminationRecord always writes sequence 1 and puts its code at key 3.
     */
    public static Integer TERMINATION_FIELD_SEQUENCE = new Integer(2);
    public static Integer TERMINATION_FIELD_CODE = new Integer(3);

    /*
     * CONSTANTS
     */
    public static String RECORD_TYPE_HEADER = "H";
    /**
     * The type letters are upper case. getRecordTypeIdentifier maps either case of a record's
     * first character to one of these constants, so its result can be compared against them with
     * equals.
     */
    public static String RECORD_TYPE_PATIENT = "P";
    public static String RECORD_TYPE_ORDER   = "O";
    public static String RECORD_TYPE_REQUEST = "Q";
    public static String RECORD_TYPE_RESULT  = "R";
    public static String RECORD_TYPE_COMMENT = "C";
    public static String RECORD_TYPE_MANUFACTURER = "M";
    public static String RECORD_TYPE_TERMINATION = "L";

    /**
     * Carriage return that ends every record built here. splitMessage, readFirstRecordInMessage
     * and removeFirstRecordInMessage use it as the record boundary.
     */
    public static String CR = String.valueOf((char)0x0D);    
    
    /**
     * Builds a header with the fixed process ID P in field 12, version 1 in field 13 and the
     * current time in field 14. Sender name and software version share field 5 as name^version,
     * and a null version drops the ^ part. Example: delimiters D, null password, sender S and
     * version V give H|D|||S^V|||||||P|1|<yyyyMMddHHmmss>| plus CR, which parseDefaultHeaderRecord
     * splits into exactly 14 tokens.
     */
    public static String getDefaultHeaderRecord(String delimiters, String password, String sender_name, String soft_version){
        StringBuilder record = new StringBuilder("H|");
        record.append((delimiters == null) ? "" : delimiters);
        record.append("||");
        record.append((password == null) ? "" : password);
        record.append("|");
        record.append((sender_name == null) ? "" : sender_name);
        // The version is appended only with its own ^ prefix, so a null version leaves the sender
        // name alone in the field.
        record.append((soft_version== null) ? "" : "^" + soft_version);
        record.append("|||||||P|1|");
        record.append(getCurrentMoment());
        record.append("|");
        record.append(CR);
        return record.toString();
    }
    
    /**
     * Delegates to the eight-argument form with version number 1.
     */
    public static String getDefaultHeaderRecord(
            String delimiters, 
            String password, 
            String sender_id_name, 
            String sender_id_system, 
            String control,
            String receiver_id_name,
            String receiver_id_system
    ){
        return getDefaultHeaderRecord(delimiters, password, sender_id_name, sender_id_system, control, receiver_id_name, receiver_id_system, "1");
    }
    
    /**
     * Same layout as the four-argument header, except that sender and receiver are name^system
     * pairs and the version is explicit. After the four separators, control lands in field 9,
     * which parseDefaultHeaderRecord stores under key 9 (HEADER_FIELD_SENDER_QUALITY), and the
     * receiver lands in field 10. Unlike the other arguments, version_number has no null check,
     * and StringBuilder.append writes a null String as the four characters null.
     */
    public static String getDefaultHeaderRecord(
            String delimiters, 
            String password, 
            String sender_id_name, 
            String sender_id_system, 
            String control,
            String receiver_id_name,
            String receiver_id_system,
            String version_number
    ){
        StringBuilder record = new StringBuilder("H|");
        record.append((delimiters == null) ? "" : delimiters);
        record.append("||");
        record.append((password == null) ? "" : password);
        record.append("|");
        record.append((sender_id_name == null) ? "" : sender_id_name);
        record.append((sender_id_system== null) ? "" : "^" + sender_id_system);
        record.append("||||");
        record.append((control == null) ? "" : control);
        record.append("|");
        record.append((receiver_id_name == null) ? "" : receiver_id_name);
        record.append((receiver_id_system== null) ? "" : "^" + receiver_id_system);
        // Field 11 is left empty and P fills field 12, so the version falls in field 13 and the
        // timestamp in field 14.
        record.append("||P|");        
        record.append(version_number);
        record.append("|");
        record.append(getCurrentMoment());
        record.append("|");
        record.append(CR);
        return record.toString();
    }
    
    /**
     * Writes only the first nine patient fields and ends the record after sex; the parser fills
     * the missing positions with empty strings. The name field holds the surname first, then ^ and
     * the given name, so a null surname with a given name gives a field that starts with ^.
     * Example: sequence 1, id A, lab id B, nome N, sobrenome S and sexo F give P|1|A|B||S^N|||F|
     * plus CR.
     */
    public static String getDefaultPatientRecord(
            int patient_sequence,
            String patient_id,
            String laboratory_pid,
            String pac_nome,
            String pac_sobrenome,
            String pac_sexo){
    
        StringBuilder record = new StringBuilder("P|");
        // The int sequence is appended in decimal with no padding, for example 12 becomes 12.
        record.append(patient_sequence);
        record.append("|");
        record.append((patient_id == null) ? "" : patient_id);
        record.append("|");
        record.append((laboratory_pid == null) ? "" : laboratory_pid);
        record.append("||");
        record.append((pac_sobrenome == null) ? "" : pac_sobrenome);
        record.append((pac_nome == null) ? "" : "^" + pac_nome);
        // Three separators close the name field and leave fields 7 and 8 empty, so sex falls in
        // field 9.
        record.append("|||");
        record.append((pac_sexo == null) ? "" : pac_sexo);
        record.append("|");
        record.append(CR);
        return record.toString();
    }

    /**
     * Extends the six-argument layout with the birth date in field 8 and med_nome in field 14.
     * parseDefaultPatientRecord reads these back under PATIENT_FIELD_BIRTHDATE and
     * PATIENT_FIELD_DOCTOR. med_nome has no null check, so a null value is written as the text
     * null.
     */
    public static String getDefaultPatientRecord(
            int patient_sequence,
            String patient_id,
            String laboratory_pid,
            String pac_nome,
            String pac_sobrenome,
            String pac_sexo,
            String pac_nascimento,
            String med_nome){
        
        StringBuilder record = new StringBuilder("P|");
        record.append(patient_sequence);
        record.append("|");
        record.append((patient_id == null) ? "" : patient_id);
        record.append("|");
        record.append((laboratory_pid == null) ? "" : laboratory_pid);
        record.append("||");
        record.append((pac_sobrenome == null) ? "" : pac_sobrenome);
        record.append((pac_nome == null) ? "" : "^" + pac_nome);
        record.append("||");
        record.append((pac_nascimento == null) ? "" : pac_nascimento);
        record.append("|");
        record.append((pac_sexo == null) ? "" : pac_sexo);
        // Five separators close the sex field and leave fields 10 to 13 empty before med_nome.
        record.append("|||||");
        record.append(med_nome);
        record.append("|");
        record.append(CR);
        return record.toString();
    }
    
    
    /**
     * Builds an order carrying a single test. The third and fourth fields stay empty, priority
     * goes to field 6, action_code to field 12 and report_type to field 26, which are the
     * ORDER_FIELD_* positions the parser reads. Example: sequence 1, sample S1, number 10, name N
     * and no dilution give a test field of ^^^10^N.
     */
    public static String getDefaultOrderRecord(
            int order_sequence,
            String sample_id,
            String test_item_number,
            String test_item_name,
            String dilution,
            String priority,
            String action_code,
            String report_type
    ){
        StringBuilder record = new StringBuilder("O|");
        record.append(order_sequence);
        record.append("|");
        record.append((sample_id == null) ? "" : sample_id);
        record.append("||");
        // The test field is written only when there is a number, as three empty components
        // followed by number, name and dilution. Without a number, the name and dilution are
        // ignored and the field stays empty.
        if(test_item_number != null){
            record.append("^^^");
            record.append(test_item_number);
            record.append((test_item_name == null) ? "" : "^"+test_item_name);
            record.append((dilution == null) ? "" : "^"+dilution);
        }
        record.append("|");
        record.append((priority == null) ? "" : priority);       
        // Six separators close the priority field and leave fields 7 to 11 empty, so action_code
        // becomes field 12.
        record.append("||||||");
        record.append((action_code == null) ? "" : action_code);  
        // These separators leave fields 13 to 25 empty, so report_type falls in field 26.
        record.append("||||||||||||||");
        record.append((report_type == null) ? "" : report_type);  
        record.append("|");
        record.append(CR);
        return record.toString();
    } 
    
    /**
     * Writes each non-null element of test_item_numbers as a repeat of the form
     * ^^^number^name^dilution, separating repeats with a backslash. Both number and name come from
     * getNomeExame. test_item_names is read at the same index, so when it is non-null it must be
     * at least as long as test_item_numbers, or an ArrayIndexOutOfBoundsException escapes because
     * this builder has no catch. Example: numbers A and B, names a and b and dilution 2 give
     * ^^^A^a^2\^^^B^b^2.
     */
    public static String getDefaultOrderRecord(
            int order_sequence,
            String sample_id,
            ExameMaterial[] test_item_numbers,
            ExameMaterial[] test_item_names,
            String dilution,
            String priority,
            String action_code,
            String sample_type,
            String report_type
    ){
        StringBuilder record = new StringBuilder("O|");
        record.append(order_sequence);
        record.append("|");
        record.append((sample_id == null) ? "" : sample_id);
        record.append("||");
        // A non-null array must have at least one element. A null first element suppresses the
        // whole test field even when later elements are set.
        if(test_item_numbers != null && test_item_numbers[0] != null){
            record.append("^^^");
            record.append(test_item_numbers[0].getNomeExame());            
            record.append((test_item_names == null || test_item_names[0] == null) ? "" : "^"+test_item_names[0].getNomeExame());
            record.append((dilution == null) ? "" : "^"+dilution);
            for (int i = 1; i < test_item_numbers.length; i++) {
                if(test_item_numbers[i]!= null){
                    // The Java literal \\^^^ writes one backslash and then the next repeat's three
                    // empty components.
                    record.append("\\^^^");
                    record.append(test_item_numbers[i].getNomeExame());            
                    record.append((test_item_names == null || test_item_names[i] == null) ? "" : "^"+test_item_names[i].getNomeExame());
                    record.append((dilution == null) ? "" : "^"+dilution);
                }
            }
        }
        record.append("|");
        record.append((priority == null) ? "" : priority);       
        record.append("||||||");
        record.append((action_code == null) ? "" : action_code);  
        // Four separators put sample_type in field 16, which the parser reads as
        // ORDER_FIELD_SAMPLE_INFO. The ten separators that follow keep report_type at field 26.
        record.append("||||");
        record.append((sample_type == null) ? "" : sample_type);  
        record.append("||||||||||");
        record.append((report_type == null) ? "" : report_type);  
        record.append("|");
        record.append(CR);
        return record.toString();
    }
    
    /**
     * Same as the nine-argument order builder, except that sample_id_type fills field 4, read back
     * as ORDER_FIELD_SYSTEM_SID, instead of leaving it empty.
     */
    public static String getDefaultOrderRecord(
            int order_sequence,
            String sample_id,
            String sample_id_type,
            ExameMaterial[] test_item_numbers,
            ExameMaterial[] test_item_names,
            String dilution,
            String priority,
            String action_code,
            String sample_type,
            String report_type
    ){
        StringBuilder record = new StringBuilder("O|");
        record.append(order_sequence);
        record.append("|");
        record.append((sample_id == null) ? "" : sample_id);
        record.append("|");
        record.append((sample_id_type == null) ? "" : sample_id_type);
        record.append("|");
        if(test_item_numbers != null && test_item_numbers[0] != null){
            record.append("^^^");
            record.append(test_item_numbers[0].getNomeExame());            
            record.append((test_item_names == null || test_item_names[0] == null) ? "" : "^"+test_item_names[0].getNomeExame());
            record.append((dilution == null) ? "" : "^"+dilution);
            for (int i = 1; i < test_item_numbers.length; i++) {
                if(test_item_numbers[i]!= null){
                    record.append("\\^^^");
                    record.append(test_item_numbers[i].getNomeExame());            
                    record.append((test_item_names == null || test_item_names[i] == null) ? "" : "^"+test_item_names[i].getNomeExame());
                    record.append((dilution == null) ? "" : "^"+dilution);
                }
            }
        }
        record.append("|");
        record.append((priority == null) ? "" : priority);       
        record.append("||||||");
        record.append((action_code == null) ? "" : action_code);  
        record.append("||||");
        record.append((sample_type == null) ? "" : sample_type);  
        record.append("||||||||||");
        record.append((report_type == null) ? "" : report_type);  
        record.append("|");
        record.append(CR);
        return record.toString();
    }
    
    /**
     * Monta registro Enquiry padrão
     */
    public static String getDefaultEnquiryRecord(
            String patient_id, 
            String sample_id, 
            String test_item_id, 
            String test_item_name, 
            String request_time_range, 
            String request_code
    ){
        // The sequence is always 1, and field 3 holds patient_id^sample_id. Example: a null
        // patient, sample S1, test ALL, a null name, range R and code O give
        // Q|1|^S1||ALL|R|||||||O| plus CR. The seven separators after the range put the request
        // code in field 13.
        StringBuilder record = new StringBuilder("Q|1|");
        record.append((patient_id == null) ? "" : patient_id);
        record.append((sample_id == null) ? "" : "^"+sample_id);
        record.append("||");
        // ALL, matched in any case, is written as given with no prefix. Any other id gets three
        // empty components first. The name is appended after this check, so it appears as ^name
        // even when the id is null.
        record.append((test_item_id == null) ? "" : ((test_item_id.toUpperCase().equals("ALL")) ? test_item_id : "^^^" + test_item_id));
        record.append((test_item_name == null) ? "" : "^"+test_item_name);
        record.append("|");
        record.append((request_time_range == null) ? "" : request_time_range);
        record.append("|||||||");
        record.append((request_code == null) ? "" : request_code);
        record.append("|");
        record.append(CR);
        return record.toString();
    }
    
    /**
     * The sequence is always 1. termination_code goes in field 3 and is left empty when null.
     */
    public static String getDefaultTerminationRecord(String termination_code){
        StringBuilder record = new StringBuilder("L|1|");
        record.append((termination_code == null) ? "" : termination_code);
        record.append("|");
        record.append(CR);
        return record.toString();    
    }
    
    /**
     * Writes source I, text CRC:&X<crc>& and type G, which tokenize into the five comment fields.
     * String concatenation turns a null crc into the text null. No separator follows G before the
     * CR.
     */
    public static String getDefaultCommentRecord(String crc){
        StringBuilder record = new StringBuilder("C|1|I|");
        record.append("CRC:&X"+crc+"&");
        record.append("|G");
        record.append(CR);
        return record.toString();    
    }
    
    /**
     * Removes one trailing carriage return only; a record without one is returned unchanged. A
     * null record throws NullPointerException, which each parse method catches.
     */
    public static String    removeCR(String record){
        if(record.endsWith(CR)){
            record = record.substring(0, record.length()-1);
        }
        return record;
    }
    
    /**
     * Takes the value StringUtil.contaOcorrencias gives for '|' as the current separator count n.
     * It then appends separators until there are fields_number-1 of them, the number a record with
     * fields_number fields needs. Example: L|1 with fields_number 3 becomes L|1|, and a record
     * that already has enough separators is returned unchanged.
     */
    public static String fillRecordFields(String record,int fields_number){
        int n = StringUtil.contaOcorrencias(new StringBuilder(record), '|');
        StringBuilder temp = new StringBuilder(record);
        for (; n < (fields_number-1); n++) {
            temp.append("|");            
        }
        return temp.toString();
    }
    
    /**
     * Splits on the pipe character; the character class keeps | from acting as regex alternation.
     * The result is copied into an array of exactly fields_number entries. Missing positions,
     * including the trailing empty fields that String.split drops, become empty strings, and
     * fields beyond fields_number are discarded. Components inside a field, such as ^ or
     * backslash, are not split. Example: L|1|N with 3 gives [L, 1, N], and L|1 gives [L, 1, ""].
     */
    public static String[]  tokenizeRecordFields(String record, int fields_number){
        String[] temp = record.split("[|]");
        String[] tokens = new String[fields_number];
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = (i < temp.length) ? temp[i].toString() : "";            
        }        
        return tokens;
    }
    
    /**
     * Returns the records in order without their CR terminators, as a raw LinkedList of String.
     */
    public static LinkedList splitMessage(String message)
    {
        LinkedList message_records = new LinkedList();
        // String.split drops trailing empty strings, so a message ending in CR gives no empty last
        // entry, while empty strings from consecutive CRs in the middle are kept. A message with
        // no CR gives one entry holding the whole text, and an empty message gives a single empty
        // string.
        String[] records = message.split(String.valueOf(CR));
        for (int i = 0; i < records.length; i++) {
            message_records.addLast(records[i]);            
        }
        return message_records;
    }
    
    /*
     * Parsing
     */
    
    public static Hashtable parseDefaultHeaderRecord(String record){
        // Header values go under the HEADER_FIELD_* keys, with the first token under RECORD_TYPE.
        // Every value is a String, empty when the field was missing, and sender and receiver keep
        // their ^ components. Any exception, including a NullPointerException for a null record,
        // is passed to ErrorLogger.mostraMensagem and turns into a null result, so callers must
        // check for null.
        try {
            record = removeCR(record);
            record = fillRecordFields(record, HEADER_RECORD_FIELDS_NUMBER);
            
            String[] tokens = tokenizeRecordFields(record,HEADER_RECORD_FIELDS_NUMBER);
            Hashtable header_fields = new Hashtable();
            header_fields.put(RECORD_TYPE, tokens[0]);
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
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            return null;
        }
    }
    
    public static Hashtable parseDefaultPatientRecord(String record){
        // A record with fewer than 35 fields gets empty strings for the rest. PATIENT_FIELD_NAME
        // keeps the surname^given-name text exactly as sent. Failures are logged and give null, as
        // in the header parser.
        try {
            record = removeCR(record);
            record = fillRecordFields(record, PATIENT_RECORD_FIELDS_NUMBER);
            
            String[] tokens = tokenizeRecordFields(record,PATIENT_RECORD_FIELDS_NUMBER);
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
    
    public static Hashtable<Integer, String> parseDefaultOrderRecord(String fw8200c_order_record){

        // The test field keeps its backslash repeats and ^ components unsplit, so a multi-test
        // order comes back as one ORDER_FIELD_TEST_ID string. Failures are logged and give null.
        try {
            fw8200c_order_record = removeCR(fw8200c_order_record);
            fw8200c_order_record = fillRecordFields(fw8200c_order_record, ORDER_RECORD_FIELDS_NUMBER);
            
            String[] tokens = tokenizeRecordFields(fw8200c_order_record,ORDER_RECORD_FIELDS_NUMBER);
            Hashtable<Integer, String> order_fields = new Hashtable();
            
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
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            return null;
        }
    }

    
    public static Hashtable parseDefaultResultRecord(String fw8200c_result_record){
        // Measurement value, units and flags come back as raw strings with no numeric conversion.
        // A null or malformed record is logged and gives null.
        try {
            fw8200c_result_record = removeCR(fw8200c_result_record);
            fw8200c_result_record = fillRecordFields(fw8200c_result_record, RESULT_RECORD_FIELDS_NUMBER);
            
            String[] tokens = tokenizeRecordFields(fw8200c_result_record,RESULT_RECORD_FIELDS_NUMBER);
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
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            return null;
        }        
    }
    
    public static Hashtable parseDefaultCommentRecord(String fw8200c_comment_record){
        
        // A comment record from getDefaultCommentRecord parses to source I, the CRC text and type
        // G. Failures are logged and give null.
        try {
            fw8200c_comment_record = removeCR(fw8200c_comment_record);
            fw8200c_comment_record = fillRecordFields(fw8200c_comment_record, COMMENT_RECORD_FIELDS_NUMBER);
            
            String[] tokens = tokenizeRecordFields(fw8200c_comment_record,COMMENT_RECORD_FIELDS_NUMBER);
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
    
    public static Hashtable parseDefaultRequestRecord(String fw8200c_request_record){
        
        // Token 1 is stored under REQUEST_FIELD_SEQUENCE, which equals SEQUENCE_NUMBER, so either
        // key finds it. Failures are logged and give null.
        try {
            fw8200c_request_record = removeCR(fw8200c_request_record);
            fw8200c_request_record = fillRecordFields(fw8200c_request_record, REQUEST_RECORD_FIELDS_NUMBER);
            
            String[] tokens = tokenizeRecordFields(fw8200c_request_record,REQUEST_RECORD_FIELDS_NUMBER);
            Hashtable request_fields = new Hashtable();
            
            request_fields.put(RECORD_TYPE, tokens[0]);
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
            
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            return null;
        }                        
    }
    
    public static Hashtable parseDefaultTerminationRecord(String fw8200c_termination_record){
        
        // Only three positions are kept, so any field after the termination code is discarded.
        // Failures are logged and give null.
        try {
            fw8200c_termination_record = removeCR(fw8200c_termination_record);
            fw8200c_termination_record = fillRecordFields(fw8200c_termination_record, TERMINATION_RECORD_FIELDS_NUMBER);
            
            String[] tokens = tokenizeRecordFields(fw8200c_termination_record,TERMINATION_RECORD_FIELDS_NUMBER);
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

    
    public static Hashtable<Integer,String> parseDefaultManufacturerRecord(String fw8200c_manufacturer_record){
        // Every value put here comes from tokenizeRecordFields and is a String, even though the
        // map is created raw. Failures are logged and give null.
        try {
            fw8200c_manufacturer_record = removeCR(fw8200c_manufacturer_record);
            fw8200c_manufacturer_record = fillRecordFields(fw8200c_manufacturer_record, MANUFACTURER_RECORD_FIELDS_NUMBER);
            
            String[] tokens = tokenizeRecordFields(fw8200c_manufacturer_record,MANUFACTURER_RECORD_FIELDS_NUMBER);
            Hashtable manufacturer_fields = new Hashtable();
            
            manufacturer_fields.put(RECORD_TYPE, tokens[0]);
            manufacturer_fields.put(SEQUENCE_NUMBER, tokens[1]);
            manufacturer_fields.put(MANUFACTURER_FIELD_RECORD_SUB_ID, tokens[2]);
            manufacturer_fields.put(MANUFACTURER_FIELD_RAW_OR_TEST_CODE, tokens[3]);
            manufacturer_fields.put(MANUFACTURER_FIELD_RESULT_VALUE, tokens[4]);
            
            return manufacturer_fields;

        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            return null;
        }                
    }
    
    /**
     * Returns the first record including its CR. Example: H|x CR L|1 CR gives H|x CR.
     */
    public static String readFirstRecordInMessage(String message){
        if(message == null || message.equals("")){
            return null;
        }else{
            int record_end = message.indexOf(CR);
            // Null is returned when there is no CR (indexOf gives -1) and also when the CR is the
            // very first character, because the test is record_end > 0.
            if(record_end > 0){
                return message.substring(0,record_end+1);
            }else{
                return null;
            }
        }
    }

    
    /**
     * Returns an array of the first record, including its CR, and the remainder of the message.
     * The cases where readFirstRecordInMessage gives null give {null, null} here. Example: H|x CR
     * L|1 CR gives {H|x CR, L|1 CR}, and feeding element 1 back in then gives {L|1 CR, null}.
     */
    public static String[] removeFirstRecordInMessage(String message){
        if(message == null || message.equals("")){
            return new String[]{null,null};
        }else{
            int record_end = message.indexOf(CR);
            if(record_end > 0){
                String[] record_and_message = new String[2];
                record_and_message[0] = message.substring(0,record_end+1);
                // When the CR is the last character, the remainder is null rather than an empty
                // string.
                if(record_end+1 < message.length()){
                    record_and_message[1] = message.substring(record_end+1);                    
                }else{
                    record_and_message[1] = null;
                }
                return record_and_message;
            }else{
                return new String[]{null,null};
            }
        }
    }
    
    /**
     * Classifies a record by its first character only, in either case, and returns the upper-case
     * type constant. Null is returned for null or empty input and for any other first character.
     * Nothing after the first character is checked, so C followed by anything counts as a comment.
     */
    public static String getRecordTypeIdentifier(String record){
        if(record == null || record.equals("")){
            return null;
        }else{
            char record_type = record.charAt(0);
            switch(record_type){
                case 'C':
                case 'c':
                    return RECORD_TYPE_COMMENT;
                case 'H':
                case 'h':
                    return RECORD_TYPE_HEADER;
                case 'L':
                case 'l':
                    return RECORD_TYPE_TERMINATION;
                case 'M':
                case 'm':
                    return RECORD_TYPE_MANUFACTURER;
                case 'O':
                case 'o':
                    return RECORD_TYPE_ORDER;
                case 'P':
                case 'p':
                    return RECORD_TYPE_PATIENT;
                case 'Q':
                case 'q':
                    return RECORD_TYPE_REQUEST;
                case 'R':
                case 'r':
                    return RECORD_TYPE_RESULT;
                default:
                    return null;
            }
        }
        
    }
    
    /**
     * Formats the current time as 14 digits, from year down to second, in SimpleDateFormat's
     * default time zone. A new formatter is created on each call, so concurrent callers share no
     * formatter state.
     */
    public static String getCurrentMoment(){
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
    }
    
    
}

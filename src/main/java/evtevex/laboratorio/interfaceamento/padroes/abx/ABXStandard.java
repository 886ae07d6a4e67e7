/*
 * Holds the ABX protocol's character codes and fixed strings, and builds the text records sent to
 * the analyzer. Each record built here is an identifier char, a space, a value and a carriage
 * return. The header, order and footer builders are static and independent of each other.
 * getRecordTypeIdentifier goes the other way, mapping the first char of a received record to one
 * of the result type codes.
 */
package evtevex.laboratorio.interfaceamento.padroes.abx;

public class ABXStandard
{ // Caracteres de fluxo ASCII
  public static final char FF = (char)12;//Form Feed, Final Mensagem.
  /**
   * Every record built in this class separates its identifier from its value with SP and ends with
   * CR.
   */
  public static final char SP = (char)32;//Space
  public static final char CR = (char)13;//Carriage return ("\r")

  // Caracteres de Identificao
  public static final char ANALYZER_NUMBER = 'p';
  public static final char ID = 'u';
  public static final char PATIENT_NAME = 'v';
  public static final char PATIENT_BIRTHDATE = 'w';
  public static final char PATIENT_AGE = 'x';
  public static final char PATIENT_SEX = 'y';
  public static final char PATIENT_BLOOD_TYPE = (char)
                          127;
  public static final char PATIENT_DOCTOR = '{';
  public static final char PATIENT_DEPARTAMENT = '|';
  public static final char PATIENT_COLLECTION_DATE = '}';

  public static final char ANALYSIS_TYPE = (char)
                          128;

  public static final char PATIENT_BLOOD_IDENTIFICATION = (char)139;

  public static final char PACKET_TYPE = (char)255;
  public static final char PACKET_VERSION = (char)254; // Version

  /**
   * Packet type values are padded with spaces to eight characters. For example, "END" is followed
   * by five spaces and "RESULT" by two.
   */
  public static final String PACKET_TYPE_FILE=
      "FILE    ";
  public static final String PACKET_TYPE_RESULT=
      "RESULT  ";
  public static final String PACKET_TYPE_RESULT_RERUN=
      "RES-RR  ";
  public static final String PACKET_TYPE_END=
      "END     ";

  /**
   * The host sends sex as a one-digit string, not as a char code.
   */
  public static final String HOST_SEND_SEX_UNKNOWN="0";
  public static final String HOST_SEND_SEX_MALE="1";
  public static final String HOST_SEND_SEX_FEMALE="2";

  /**
   * The result type codes are the uppercase letters A to G. getRecordTypeIdentifier returns these
   * same strings for a record that starts with either the uppercase or the lowercase letter.
   */
  public static final String RESULT_TYPE_CBC = "A";
  public static final String RESULT_TYPE_DIF = "B";
  public static final String RESULT_TYPE_RET = "C";
  public static final String RESULT_TYPE_LMG = "D";
  public static final String RESULT_TYPE_CBR = "E";
  public static final String RESULT_TYPE_DIR = "F";
  public static final String RESULT_TYPE_SPS = "G";

//Na verdade o tipo deveria ser junto do char de manutenção vindo depois,
//tipo "PU" mas como fazer a identificação dele
  public static final String FLAG_TYPE_LMG = "P";
  public static final String FLAG_TYPE_DIF = "Q";
  public static final String FLAG_TYPE_RBC = "R";
  public static final String FLAG_TYPE_PLT = "S";
  public static final String FLAG_TYPE_WBC = "f";
  public static final String FLAG_TYPE_GEN = "g";
  public static final String FLAG_TYPE_RET = "h";
  public static final String FLAG_TYPE_RUO_SPECIAL = "¢";
  public static final char FLAG_TYPE_RUO_CHAR = 162;

  public static final String FLAG_TYPE_U = "U";
  public static final String FLAG_TYPE_T = "T";
  public static final String FLAG_TYPE_V = "V";




  /**
   * The CBC, DIF and LMG sets reuse the same char for the parameters they share: '!' for WBC, '2'
   * for RBC and '@' for PLT. A parameter char can only be read in the context of its record's
   * result type.
   */
  public static final char CBC_WBC = '!';
  public static final char CBC_RBC = '2';
  public static final char CBC_HGB = '3';
  public static final char CBC_HCT = '4';
  public static final char CBC_MCV = '5';
  public static final char CBC_MCH = '6';
  public static final char CBC_MCHC = '7';
  public static final char CBC_RDW = '8';
  public static final char CBC_PLT = '@';
  public static final char CBC_MPV = 'A';
  public static final char CBC_THT = 'B';
  public static final char CBC_PDW = 'C';

  /**
   * In the DIF set, each VALOR char is directly followed by its PERC char. For example, '"' and
   * '#' cover lymphocytes and '(' and ')' cover neutrophils.
   */
  public static final char DIF_WBC = '!';
  public static final char DIF_LYMPHOCYTES_VALOR = '"';
  public static final char DIF_LYMPHOCYTES_PERC = '#';
  public static final char DIF_MONOCYTES_VALOR = '$';
  public static final char DIF_MONOCYTES_PERC = '%';
  public static final char DIF_NEUTROPHILS_VALOR = '(';
  public static final char DIF_NEUTROPHILS_PERC = ')';
  public static final char DIF_EOSINOPHILS_VALOR = '*';
  public static final char DIF_EOSINOPHILS_PERC = '+';
  public static final char DIF_BASOPHILS_VALOR = ',';
  public static final char DIF_BASOPHILS_PERC = '-';
  public static final char DIF_ATYPICAL_LYMPHOCYTES_VALOR = '.';
  public static final char DIF_ATYPICAL_LYMPHOCYTES_PERC = '/';
  public static final char DIF_LARGE_IMMATURE_CELLS_VALOR = '0';
  public static final char DIF_LARGE_IMMATURE_CELLS_PERC = '1';
  public static final char DIF_RBC = '2';
  public static final char DIF_HGB = '3';
  public static final char DIF_HCT = '4';
  public static final char DIF_MCV = '5';
  public static final char DIF_MCH = '6';
  public static final char DIF_MCHC = '7';
  public static final char DIF_RDW = '8';
  public static final char DIF_PLT = '@';
  public static final char DIF_MPV = 'A';
  public static final char DIF_THT = 'B';
  public static final char DIF_PDW = 'C';

  /**
   * LMG uses '&' and '\'' for granulocytes. These are the two chars the DIF set skips between
   * monocytes and neutrophils.
   */
  public static final char LMG_WBC = '!';
  public static final char LMG_LYMPHOCYTES_VALOR = '"';
  public static final char LMG_LYMPHOCYTES_PERC = '#';
  public static final char LMG_MONOCYTES_VALOR = '$';
  public static final char LMG_MONOCYTES_PERC = '%';
  public static final char LMG_GRANULOCYTES_VALOR = '&';
  public static final char LMG_GRANULOCYTES_PERC = '\'';
  public static final char LMG_RBC = '2';
  public static final char LMG_HGB = '3';
  public static final char LMG_HCT = '4';
  public static final char LMG_MCV = '5';
  public static final char LMG_MCH = '6';
  public static final char LMG_MCHC = '7';
  public static final char LMG_RDW = '8';
  public static final char LMG_PLT = '@';
  public static final char LMG_MPV = 'A';
  public static final char LMG_THT = 'B';
  public static final char LMG_PDW = 'C';

  public static final char HISTOGRAMA_WBC = 'W';
  public static final char HISTOGRAMA_RBC = 'X';
  public static final char HISTOGRAMA_PLT = 'Y';
  public static final char HISTOGRAMA_BAS = 'Z';
  public static final char HISTOGRAMA_LMNE_MATRIX = '[';
  public static final char HISTOGRAMA_RETICULOCYTE_MATRIX = '\\';

  /**
   * Builds PACKET_TYPE, a space, "FILE" padded to eight characters, and CR, giving one record of 1
   * + 1 + 8 + 1 = 11 characters.
   */
  public static String getDefaultHeaderRecord()
  {
    StringBuilder record = new StringBuilder();
    record.append(PACKET_TYPE);
    record.append(SP);
    record.append(PACKET_TYPE_FILE); //Tipo do pacote.
    record.append(CR);
    return record.toString();
  }

  /**
   * Builds two records: the ID record carrying id, and an ANALYSIS_TYPE record fixed to the DIF
   * result type. For id "123" the result is 'u', space, "123", CR, then the analysis type char,
   * space, "B", CR.
   */
  public static String getDefaultOrderRecord(
      String id,
      String nomePaciente,
      String dataNascimento,
      String idade,
      String sex,
      String tipoAnalise,
      String identificao)
  {
    StringBuilder record = new StringBuilder();
    //Requisitar o exame.
    record.append(ID); //ID.
    record.append(SP);
    record.append(id);
    record.append(CR);
    record.append(ANALYSIS_TYPE); //Tipo Análise
    record.append(SP);
    record.append(RESULT_TYPE_DIF);
    record.append(CR);
    return record.toString();
  }

  /**
   * Builds PACKET_VERSION, a space, "V5.0 " and CR. The version text keeps its trailing space.
   */
  public static String getDefaultFooterRecord()
  {
    StringBuilder record = new StringBuilder();
    record.append(PACKET_VERSION);
    record.append(SP);
    record.append("V5.0 "); //Versão do pacote.
    record.append(CR);
    return record.toString();
  }

  /**
   * Null or empty input returns null before charAt runs, which would otherwise throw on an empty
   * string. The mapping ignores case, so 'b' and 'B' both give "B". Any other first char also
   * returns null, so callers must check for null.
   */
  public static String getRecordTypeIdentifier(String record)
  {
    if ( (record == null) || (record.equals("")))
    {
      return null;
    }

    char record_type = record.charAt(0);

    switch (record_type)
    {
      case 'A':
        return RESULT_TYPE_CBC;

      case 'B':
        return RESULT_TYPE_DIF;

      case 'C':
        return RESULT_TYPE_RET;

      case 'D':
        return RESULT_TYPE_LMG;

      case 'E':
        return RESULT_TYPE_CBR;

      case 'F':
        return RESULT_TYPE_DIR;

      case 'G':
        return RESULT_TYPE_SPS;

        //Letras minúsculas:
      case 'a':
        return RESULT_TYPE_CBC;

      case 'b':
        return RESULT_TYPE_DIF;

      case 'c':
        return RESULT_TYPE_RET;

      case 'd':
        return RESULT_TYPE_LMG;

      case 'e':
        return RESULT_TYPE_CBR;

      case 'f':
        return RESULT_TYPE_DIR;

      case 'g':
        return RESULT_TYPE_SPS;
    }

    return null;
  }
}

package evtevex.laboratorio.interfaceamento.padroes.kermit;

import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.util.Funcoes;

public class KermitStandard{

    public static final char PACKET_DATA = 'D';
    public static final char PACKET_ACK_POSITIVE = 'Y';
    public static final char PACKET_ACK_NEGATIVE = 'N';
    public static final char PACKET_START = 'S';
    public static final char PACKET_BREAK = 'B';
    public static final char PACKET_FILE = 'F';
    public static final char PACKET_END = 'Z';
    public static final char PACKET_ERROR = 'E';

    public static final String URINA = "URINA";
    public static final String SANGUE = "SANGUE";
    public static final String LIQUOR = "LIQUOR";

    /**
     * Obtém mensagem padrão de configuração usada pelo protocolo kermit.
     *
     * @param sequence
     *            número de sequencia.
     * @return mensagem padrão.
     */
    public static String getDefaultConfigPacket(int sequence){
        return getDefaultConfigPacket((char) sequence);
    }

    /**
     * Obtém mensagem padrão de configuração usada pelo protocolo kermit.
     *
     * @param sequence
     *            número de sequencia.
     * @return mensagem padrão.
     */
    public static String getDefaultConfigPacket(char sequence){
        StringBuilder msg = new StringBuilder();
        msg.append(sequence);
        msg.append(PACKET_START);
        msg.append("~R @-#N1");
        msg.insert(0, (char) (msg.length() + 33));
        msg.append(getCheckSum(msg.toString()));
        msg.append(String.valueOf('\r'));
        msg.insert(0, String.valueOf('\u0001'));
        return msg.toString();
    }

    /**
     * 
     * @param sequence
     *            número de sequencia.
     * @return mensagem padrão.
     * @see KermitStandard#getDefaultFilePacket(char)
     */
    public static String getDefaultFilePacket(int sequence){
        return getDefaultFilePacket((char) sequence);
    }

    /**
     * 
     * @param sequence
     *            número de sequencia.
     * @return mensagem padrão.
     */
    public static String getDefaultFilePacket(char sequence){
        StringBuilder msg = new StringBuilder();
        msg.append(sequence);
        msg.append(PACKET_FILE);
        // verificar os números inteiros no fim
        msg.append("S").append(Funcoes.preencheZero(sequence, 7));
        msg.insert(0, (char) (msg.length() + 33));
        msg.append(getCheckSum(msg.toString()));
        msg.append(String.valueOf('\r'));
        msg.insert(0, String.valueOf('\u0001'));
        return msg.toString();
    }

    /**
     * 
     * @see KermitStandard#getDefaultDataPacket(char, String, String, String, ExameMaterial[])
     */
    public static String getDefaultDataPacket(int sequence, String sampleId, String pac_nome, String material, ExameMaterial[] alternativos){
        return getDefaultDataPacket((char) sequence, sampleId, pac_nome, material, alternativos);
    }

    public static String getDefaultDataPacket(char sequence, String sampleId, String pac_nome, String material, ExameMaterial[] alternativos){
        if(material.equalsIgnoreCase(URINA)){
            material = "3";
        }else if(material.equalsIgnoreCase(LIQUOR)){
            material = "2";
        }else{
            material = "1";
        }
        StringBuilder msg = new StringBuilder();
        msg.append(sequence);
        msg.append(PACKET_DATA);
        msg.append(Funcoes.preencheVazio(sampleId.toString(), 15, Funcoes.DIREITA));
        msg.append(material);
        msg.append("0");
        msg.append(" "); // primeiro param
        msg.append("1.000"); // segundo param

        // exames
        for(ExameMaterial exa : alternativos){
            msg.append(trocaExameAlternativo(exa.getNomeExame()));
        }

        msg.append("|"); // delimitador
        msg.append(pac_nome);
        msg.append("]"); // delimitador

        // cria um tmp
        StringBuilder temp = new StringBuilder();
        temp.append(msg.toString());
        temp.insert(0, (char) (temp.length() + 33));
        temp.append(getCheckSum(temp.toString()));
        temp.append(String.valueOf('\r'));
        temp.insert(0, String.valueOf('\u0001'));
        return temp.toString();
    }

    public static String getDefaultEndFilePacket(int sequence){
        return getDefaultEndFilePacket((char) sequence);
    }

    /**
     * 
     * @param sequence
     * @return mensagem padrão.
     */
    public static String getDefaultEndFilePacket(char sequence){
        StringBuilder msg = new StringBuilder();
        msg.append(sequence);
        msg.append(PACKET_END);
        msg.insert(0, (char) (msg.length() + 33));
        msg.append(getCheckSum(msg.toString()));
        msg.append(String.valueOf('\r'));
        msg.insert(0, String.valueOf('\u0001'));
        return msg.toString();
    }

    /**
     * @param sequence
     * @return mensagem padrão.
     * @see KermitStandard#getDefaultAckPacket(char)
     */
    public static String getDefaultAckPacket(int sequence){
        return getDefaultAckPacket((char) sequence);
    }

    /**
     * 
     * @param sequence
     * @return mensagem padrão.
     */
    public static String getDefaultAckPacket(char sequence){
        StringBuilder msg = new StringBuilder();
        msg.append(sequence);
        msg.append(PACKET_ACK_POSITIVE);
        msg.insert(0, (char) (msg.length() + 33));
        msg.append(getCheckSum(msg.toString()));
        msg.append(String.valueOf('\r'));
        msg.insert(0, String.valueOf('\u0001'));
        return msg.toString();
    }

    public static String getDefaultBreakPacket(int sequence){
        return getDefaultBreakPacket((char) sequence);
    }

    public static String getDefaultBreakPacket(char sequence){
        StringBuilder msg = new StringBuilder();
        msg.append(sequence);
        msg.append(PACKET_BREAK);
        msg.insert(0, (char) (msg.length() + 33));
        msg.append(getCheckSum(msg.toString()));
        msg.append(String.valueOf('\r'));
        msg.insert(0, String.valueOf('\u0001'));
        return msg.toString();
    }

    /**
     * Obtém o tipo do registro no formato kermit.
     * 
     * @param record
     *            o registro que está no formato kermit.
     * @return o tipo de registro, ou ' ' se o seu valor for nulo, vazio ou desconhecido
     */
    public static char getRecordTypeIdentifier(String record){
        char record_type = ' ';
        if(record != null && !record.equals("")){
            record_type = record.charAt(1);
            switch (record_type) {
                case 'B':
                    record_type = PACKET_BREAK;
                    break;
                case 'D':
                    record_type = PACKET_DATA;
                    break;
                case 'E':
                    record_type = PACKET_ERROR;
                    break;
                case 'F':
                    record_type = PACKET_FILE;
                    break;
                case 'N':
                    record_type = PACKET_ACK_NEGATIVE;
                    break;
                case 'S':
                    record_type = PACKET_START;
                    break;
                case 'Y':
                    record_type = PACKET_ACK_POSITIVE;
                    break;
                case 'Z':
                    record_type = PACKET_END;
                    break;
                case 'b':
                    record_type = PACKET_BREAK;
                    break;
                case 'd':
                    record_type = PACKET_DATA;
                    break;
                case 'e':
                    record_type = PACKET_ERROR;
                    break;
                case 'f':
                    record_type = PACKET_FILE;
                    break;
                case 'n':
                    record_type = PACKET_ACK_NEGATIVE;
                    break;
                case 's':
                    record_type = PACKET_START;
                    break;
                case 'y':
                    record_type = PACKET_ACK_POSITIVE;
                    break;
                case 'z':
                    record_type = PACKET_END;
                    break;
                default:
                    record_type = ' ';
                    break;
            }
        }
        return record_type;
    }

    public static char getCheckSum(String message){
        int sum = 0;
        for(int i = 0; i < message.length(); i++){
            sum += (byte) message.charAt(i);
        }
        // faz o ajuste na soma
        sum = ((sum + ((sum & 0xC0) / 64)) & 0x3F) + 32;
        return (char) sum;
    }

    /**
     * Converte o nome do exame no código alternativo enviado ao equipamento.
     */
    private static String trocaExameAlternativo(String exame){
        if(exame.equalsIgnoreCase("GLU")){
            return " ";
        }else if(exame.equalsIgnoreCase("TP")){
            return "!";
        }else if(exame.equalsIgnoreCase("URIC")){
            return "\"";
        }else if(exame.equalsIgnoreCase("ALB")){
            return "##";
        }else if(exame.equalsIgnoreCase("TRIG")){
            return "$";
        }else if(exame.equalsIgnoreCase("CHOL")){
            return "%";
        }else if(exame.equalsIgnoreCase("AMYL")){
            return "&";
        }else if(exame.equalsIgnoreCase("Cl")){
            return "'";
        }else if(exame.equalsIgnoreCase("K+")){
            return "(";
        }else if(exame.equalsIgnoreCase("Na+")){
            return ")";
        }else if(exame.equalsIgnoreCase("ECO2")){
            return "*";
        }else if(exame.equalsIgnoreCase("PHOS")){
            return "+";
        }else if(exame.equalsIgnoreCase("LAC")){
            return ",";
        }else if(exame.equalsIgnoreCase("NH3")){
            return "-";
        }else if(exame.equalsIgnoreCase("ALT2")){
            return "-";
        }else if(exame.equalsIgnoreCase("CREA")){
            return ".";
        }else if(exame.equalsIgnoreCase("BUN")){
            return "/";
        }else if(exame.equalsIgnoreCase("HDLC")){
            return "0";
        }else if(exame.equalsIgnoreCase("Bu")){
            return "1";
        }else if(exame.equalsIgnoreCase("Ca")){
            return "2";
        }else if(exame.equalsIgnoreCase("TBIL")){
            return "3";
        }else if(exame.equalsIgnoreCase("AST")){
            return "4";
        }else if(exame.equalsIgnoreCase("ALKP")){
            return "5";
        }else if(exame.equalsIgnoreCase("ALT")){
            return "6";
        }else if(exame.equalsIgnoreCase("LDH")){
            return "7";
        }else if(exame.equalsIgnoreCase("CK")){
            return "8";
        }else if(exame.equalsIgnoreCase("LIPA")){
            return "9";
        }else if(exame.equalsIgnoreCase("GGT")){
            return ":";
        }else if(exame.equalsIgnoreCase("Bc")){
            return ";";
        }else if(exame.equalsIgnoreCase("THEO")){
            return "<";
        }else if(exame.equalsIgnoreCase("CKMB")){
            return "=";
        }else if(exame.equalsIgnoreCase("Mg")){
            return ">";
        }else if(exame.equalsIgnoreCase("Fe")){
            return "?";
        }else if(exame.equalsIgnoreCase("TIBC")){
            return "@";
        }else if(exame.equalsIgnoreCase("PROT")){
            return "A";
        }else if(exame.equalsIgnoreCase("SALI")){
            return "B";
        }else if(exame.equalsIgnoreCase("ALC")){
            return "C";
        }else if(exame.equalsIgnoreCase("AMON")){
            return "D";
        }else if(exame.equalsIgnoreCase("CHE")){
            return "E";
        }else if(exame.equalsIgnoreCase("ACP")){
            return "F";
        }else if(exame.equalsIgnoreCase("ACPB")){
            return "G";
        }else if(exame.equalsIgnoreCase("Li")){
            return "H";
        }else if(exame.equalsIgnoreCase("DGXN")){
            return "I";
        }else if(exame.equalsIgnoreCase("PHBR")){
            return "J";
        }else if(exame.equalsIgnoreCase("PHYT")){
            return "K";
        }else if(exame.equalsIgnoreCase("CRP")){
            return "L";
        }else if(exame.equalsIgnoreCase("CRBM")){
            return "M";
        }else if(exame.equalsIgnoreCase("ACET")){
            return "O";
        }else if(exame.equalsIgnoreCase("UPRO")){
            return "P";
        }else if(exame.equalsIgnoreCase("dHDL")){
            return "Y";
        }else if(exame.equalsIgnoreCase("CRPJ")){
            return "V";
        }else if(exame.equalsIgnoreCase("ALTJ")){
            return "W";
        }else if(exame.equalsIgnoreCase("ASTJ")){
            return "X";
        }else if(exame.equalsIgnoreCase("ALTV")){
            return "Z";
        }
        return exame;
    }

    public static String trocaAlternativoExame(char c){
        switch (c) {
            case ' ':
                return "GLU";
            case '!':
                return "TP";
            case '"':
                return "URIC";
            case '#':
                return "ALB";
            case '$':
                return "TRIG";
            case '%':
                return "CHOL";
            case '&':
                return "AMYL";
            case '\'':
                return "Cl";
            case '(':
                return "K+";
            case ')':
                return "Na+";
            case '*':
                return "ECO2";
            case '+':
                return "PHOS";
            case ',':
                return "LAC";
            case '-':
                return "NH3";
            case '.':
                return "CREA";
            case '/':
                return "BUN";
            case '0':
                return "HDLC";
            case '1':
                return "Bu";
            case '2':
                return "Ca";
            case '3':
                return "TBIL";
            case '4':
                return "AST";
            case '5':
                return "ALKP";
            case '6':
                return "ALT";
            case '7':
                return "LDH";
            case '8':
                return "CK";
            case '9':
                return "LIPA";
            case ':':
                return "GGT";
            case ';':
                return "Bc";
            case '<':
                return "THEO";
            case '=':
                return "CKMB";
            case '>':
                return "Mg";
            case '?':
                return "Fe";
            case '@':
                return "TIBC";
            case 'A':
                return "PROT";
            case 'B':
                return "SALI";
            case 'C':
                return "ALC";
            case 'D':
                return "AMON";
            case 'E':
                return "CHE";
            case 'F':
                return "ACP";
            case 'G':
                return "ACPB";
            case 'H':
                return "Li";
            case 'I':
                return "DGXN";
            case 'J':
                return "PHBR";
            case 'K':
                return "PHYT";
            case 'L':
                return "CRP";
            case 'M':
                return "CRBM";
            case 'O':
                return "ACET";
            case 'P':
                return "UPRO";
            case 'Y':
                return "dHDL";
        }
        return String.valueOf(c);
    }
}

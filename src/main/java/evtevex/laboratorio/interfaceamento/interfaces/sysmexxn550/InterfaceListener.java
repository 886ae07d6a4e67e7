package evtevex.laboratorio.interfaceamento.interfaces.sysmexxn550;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.SQLException;
import java.util.Map;

import javax.swing.JOptionPane;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.sysmexxt2000ibi.InterfaceListener {

    public InterfaceListener() {
        RecordParser record = new RecordParser(this);
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
    }

    @Override
    protected String getPatientRecord(int patient_sequence, String patient_id, String pac_nome, String pac_sobrenome, String pac_dataNasc, String pac_sexo) {
        String codigoFilial = "";
        String codigoRequisicao = "";
        String codigoPaciente = "";
        String medicoPaciente = "";
        if (!patient_id.isEmpty()) {
            codigoFilial = patient_id.substring(0, ParametrosGerais.getDigitosTuboFilial());
            codigoRequisicao = patient_id.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao());
        }

        if (!codigoFilial.isEmpty()) {
            Map<String, String> dadosPaciente = null;
            try {
                dadosPaciente = BDUtil.getDadosPacienteMaps(fil_codigo, req_codigo);
                codigoPaciente = dadosPaciente.get("pac_codigo");
                medicoPaciente = dadosPaciente.get("med_nome");
            } catch (SQLException ex) {
            }
        }
        StringBuilder record = new StringBuilder();
        record.append("P|");
        record.append(patient_sequence).append("|").append("|");
        record.append("|");
        if (!Funcoes.objectIsNull(codigoPaciente)) {
            record.append(new StringBuilder(codigoFilial).append(codigoPaciente).toString()); // ID PACIENTE
        }
        record.append("|^");
        if (!Funcoes.objectIsNull(pac_nome)) {
            if (pac_nome.length() > 20) {
                pac_nome = pac_nome.substring(0, 20);
            }
            record.append(StringUtil.removerAcentos(pac_nome));
        }
        if (!Funcoes.objectIsNull(pac_sobrenome)) {
            if (pac_sobrenome.length() > 20) {
                pac_sobrenome = pac_sobrenome.substring(0, 20);
            }
            record.append("^").append(StringUtil.removerAcentos(pac_sobrenome));
        }
        record.append("|");
        record.append("|");
        record.append(pac_dataNasc).append("|");
        if (Funcoes.objectIsNull(pac_sexo)) {
            pac_sexo = "U";
        }
        record.append(pac_sexo);
        record.append("|").append("|").append("|").append("|").append("|");
        record.append("^");
        if (!Funcoes.objectIsNull(medicoPaciente)) {
            medicoPaciente = StringUtil.removerAcentos(medicoPaciente.replace(" ", "^"));
            if (medicoPaciente.length() > 20) {
                medicoPaciente = medicoPaciente.substring(0, 20);
            }
            record.append(medicoPaciente);
        }
        record.append("|").append("|").append("|").append("|").append("|").append("|").append("|").append("|").append("|").append("|").append("|").append("|");
        record.append("^^^");
        record.append('\r');

        return record.toString();
    }

    @Override
    public void teste() {
        String idAmostra = JOptionPane.showInputDialog(null, "Informe o Id da amostra?", "010005636101");
        int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new String[]{"Query", "Resultado", "ACK"}, null);
        if (op == 0) {
            query(idAmostra);
        } else if (op == 1) { // teste resultado
            resultado(idAmostra);
        } else if (op == 2) {
            handShakeCharReceived('\u0006');
        }
    }

    private void resultado(String requisicao) {
        parse(equipamento.arruma("\t[STX]1H|\\^&|||[SP][SP][SP][SP]XN-550^00-20^15279^^^^BD634545||||||||E1394-97[CR][ETX]C5[LINE]\t"));
        parse(equipamento.arruma("\t[STX]2P|1|||13546|^PACIENTE^TESTE[SP]A||19681121|F|||||^MEDICO||||||||||||^^^[CR][ETX]E0[LINE]\t"));
        parse(equipamento.arruma("\t[STX]3C|1||[CR][ETX]2B[LINE]\t"));
        parse(equipamento.arruma("\t[STX]4O|1||^^[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]" + requisicao + "^M|^^^^WBC\\^^^^RBC\\^^^^HGB\\^^^^HCT\\^^^^MCV\\^^^^MCH\\^^^^MCHC\\^^^^PLT\\^^^^RDW-SD\\^^^^RDW-CV\\^^^^MPV\\^^^^NEUT#\\^^^^LYMPH#\\^^^^MONO#\\^^^^EO#\\^^^^BASO#\\^^^^NEUT%\\^^^^LYMPH%\\^^^^MONO%\\^^^^EO%\\^^^^BASO%\\^^^^IG#\\^^^^IG%|||||||N||||||||||||||F[CR][ETX]C5[LINE]\t"));
        parse(equipamento.arruma("\t[STX]5C|1||[CR][ETX]2D[LINE]\t"));
        parse(equipamento.arruma("\t[STX]6R|1|^^^^WBC^1|17.80|10*3/uL||H||F||||20200414164821[CR][ETX]79[LINE]\t"));
        parse(equipamento.arruma("\t[STX]7R|2|^^^^RBC^1|4.46|10*6/uL||N||F||||20200414164821[CR][ETX]4D[LINE]\t"));
        parse(equipamento.arruma("\t[STX]0R|3|^^^^HGB^1|12.2|g/dL||N||F||||20200414164821[CR][ETX]CD[LINE]\t"));
        parse(equipamento.arruma("\t[STX]1R|4|^^^^HCT^1|38.2|%||N||F||||20200414164821[CR][ETX]C4[LINE]\t"));
        parse(equipamento.arruma("\t[STX]2R|5|^^^^MCV^1|85.7|fL||L||F||||20200414164821[CR][ETX]5F[LINE]\t"));
        parse(equipamento.arruma("\t[STX]3R|6|^^^^MCH^1|27.4|pg||N||F||||20200414164821[CR][ETX]73[LINE]\t"));
        parse(equipamento.arruma("\t[STX]4R|7|^^^^MCHC^1|31.9|g/dL||N||F||||20200414164821[CR][ETX]27[LINE]\t"));
        parse(equipamento.arruma("\t[STX]5R|8|^^^^PLT^1|312|10*3/uL||N||F||||20200414164821[CR][ETX]31[LINE]\t"));
        parse(equipamento.arruma("\t[STX]6R|9|^^^^NEUT%^1^^^W|94.0|%||W||F||||20200414164821[CR][ETX]CA[LINE]\t"));
        parse(equipamento.arruma("\t[STX]7R|10|^^^^LYMPH%^1|3.9|%||L||F||||20200414164821[CR][ETX]94[LINE]\t"));
        parse(equipamento.arruma("\t[STX]0R|11|^^^^MONO%^1|1.5|%||N||F||||20200414164821[CR][ETX]39[LINE]\t"));
        parse(equipamento.arruma("\t[STX]1R|12|^^^^EO%^1|0.2|%||W||F||||20200414164821[CR][ETX]9B[LINE]\t"));
        parse(equipamento.arruma("\t[STX]2R|13|^^^^BASO%^1|0.1|%||N||F||||20200414164821[CR][ETX]24[LINE]\t"));
        parse(equipamento.arruma("\t[STX]3R|14|^^^^NEUT#^1^^^W|16.75|10*3/uL||W||F||||20200414164821[CR][ETX]B0[LINE]\t"));
        parse(equipamento.arruma("\t[STX]4R|15|^^^^LYMPH#^1|0.69|10*3/uL||L||F||||20200414164821[CR][ETX]50[LINE]\t"));
        parse(equipamento.arruma("\t[STX]5R|16|^^^^MONO#^1|0.26|10*3/uL||N||F||||20200414164821[CR][ETX]FC[LINE]\t"));
        parse(equipamento.arruma("\t[STX]6R|17|^^^^EO#^1|0.03|10*3/uL||W||F||||20200414164821[CR][ETX]5D[LINE]\t"));
        parse(equipamento.arruma("\t[STX]7R|18|^^^^BASO#^1|0.02|10*3/uL||N||F||||20200414164821[CR][ETX]E6[LINE]\t"));
        parse(equipamento.arruma("\t[STX]0R|19|^^^^IG%^1|0.3|%||W||F||||20200414164821[CR][ETX]9E[LINE]\t"));
        parse(equipamento.arruma("\t[STX]1R|20|^^^^IG#^1|0.05|10*3/uL||W||F||||20200414164821[CR][ETX]50[LINE]\t"));
        parse(equipamento.arruma("\t[STX]2R|21|^^^^RDW-SD^1|40.5|fL||N||F||||20200414164821[CR][ETX]4F[LINE]\t"));
        parse(equipamento.arruma("\t[STX]3R|22|^^^^RDW-CV^1|12.9|%||N||F||||20200414164821[CR][ETX]C9[LINE]\t"));
        parse(equipamento.arruma("\t[STX]4R|23|^^^^MPV^1|10.6|fL||N||F||||20200414164821[CR][ETX]93[LINE]\t"));
        parse(equipamento.arruma("\t[STX]5R|24|^^^^Neutrophilia||||A||F||||20200414164821[CR][ETX]83[LINE]\t"));
        parse(equipamento.arruma("\t[STX]6R|25|^^^^Lymphopenia||||A||F||||20200414164821[CR][ETX]17[LINE]\t"));
        parse(equipamento.arruma("\t[STX]7R|26|^^^^Leukocytosis||||A||F||||20200414164821[CR][ETX]A1[LINE]\t"));
        parse(equipamento.arruma("\t[STX]0R|27|^^^^Blasts/Abn_Lympho?|90|||||F||||20200414164821[CR][ETX]75[LINE]\t"));
        parse(equipamento.arruma("\t[STX]1R|28|^^^^Left_Shift?|50|||A||F||||20200414164821[CR][ETX]1B[LINE]\t"));
        parse(equipamento.arruma("\t[STX]2R|29|^^^^Atypical_Lympho?|0|||||F||||20200414164821[CR][ETX]CE[LINE]\t"));
        parse(equipamento.arruma("\t[STX]3R|30|^^^^NRBC?|0|||||F||||20200414164821[CR][ETX]DD[LINE]\t"));
        parse(equipamento.arruma("\t[STX]4R|31|^^^^RBC_Agglutination?|60|||||F||||20200414164821[CR][ETX]7C[LINE]\t"));
        parse(equipamento.arruma("\t[STX]5R|32|^^^^Turbidity/HGB_Interference?|80|||||F||||20200414164821[CR][ETX]ED[LINE]\t"));
        parse(equipamento.arruma("\t[STX]6R|33|^^^^Iron_Deficiency?|80|||||F||||20200414164821[CR][ETX]E0[LINE]\t"));
        parse(equipamento.arruma("\t[STX]7R|34|^^^^HGB_Defect?|80|||||F||||20200414164821[CR][ETX]73[LINE]\t"));
        parse(equipamento.arruma("\t[STX]0R|35|^^^^Fragments?|0|||||F||||20200414164821[CR][ETX]61[LINE]\t"));
        parse(equipamento.arruma("\t[STX]1R|36|^^^^PLT_Clumps?|0|||||F||||20200414164821[CR][ETX]7F[LINE]\t"));
        parse(equipamento.arruma("\t[STX]2R|37|^^^^Positive_Diff||||A||F||||20200414164821[CR][ETX]BB[LINE]\t"));
        parse(equipamento.arruma("\t[STX]3R|38|^^^^Positive_Morph||||A||F||||20200414164821[CR][ETX]4A[LINE]\t"));
        parse(equipamento.arruma("\t[STX]4R|39|^^^^Positive_Count||||A||F||||20200414164821[CR][ETX]4F[LINE]\t"));
        parse(equipamento.arruma("\t[STX]5R|40|^^^^SCAT_WDF|PNG&R&20200414&R&2020_04_14_16_48_1017305501_WDF.PNG|||N||F||||20200414164821[CR][ETX]38[LINE]\t"));
        parse(equipamento.arruma("\t[STX]6R|41|^^^^SCAT_WDF-CBC|PNG&R&20200414&R&2020_04_14_16_48_1017305501_WDF_CBC.PNG|||N||F||||20200414164821[CR][ETX]56[LINE]\t"));
        parse(equipamento.arruma("\t[STX]7R|42|^^^^DIST_RBC|PNG&R&20200414&R&2020_04_14_16_48_1017305501_RBC.PNG|||N||F||||20200414164821[CR][ETX]31[LINE]\t"));
        parse(equipamento.arruma("\t[STX]0R|43|^^^^DIST_PLT|PNG&R&20200414&R&2020_04_14_16_48_1017305501_PLT.PNG|||N||F||||20200414164821[CR][ETX]5D[LINE]\t"));
        parse(equipamento.arruma("\t[STX]1C|1||5^EOS[CR][ETX]A3[LINE]\t"));
        parse(equipamento.arruma("\t[STX]2L|1|N[CR][ETX]05[LINE]\t"));
        parse(equipamento.arruma("\t[EOT]\t"));
    }

    private void query(String requisicao) {
        parse(equipamento.arruma("[STX]1H|¥^&|||XN-550^00-01^11001^^^^12345678||||||||E1394-97[CR][ETX][CHK1][CHK2][CR][LF]"));
        parse(equipamento.arruma("[STX]2Q|1|^^"+requisicao+"^B||||20171108153000[CR][ETX][CHK1][CHK2][CR][LF]")); //pedido por amostra
        parse(equipamento.arruma("[STX]3L|1|N[CR][ETX][CHK1][CHK2][CR][LF]"));
        parse(equipamento.arruma("[EOT]"));
        handShakeCharReceived('\u0004');
        for (int i = 0; i < 10; i++) {
            handShakeCharReceived('\u0006');
        }
        handShakeCharReceived('\u0006');
        for (int i = 0; i < 10; i++) {
            handShakeCharReceived('\u0006');
        }
    }
}

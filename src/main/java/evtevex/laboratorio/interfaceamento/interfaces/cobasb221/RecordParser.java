/*
 * Turns incoming ASTM records into saved blood-gas results, using the shared map exame_atual as
 * the in-progress sample. A patient record first flushes any previous sample through salvaExame,
 * then opens a new map keyed by branch, request and tube split out of the lab patient ID. Each
 * result record maps its test name to a gasometria_ key, resolves the request's INT and LIS exam,
 * and stores the comma-decimal value under that key. Setting exame_atual to null at any point
 * drops the sample, and results are ignored until the next patient record. Order records add
 * nothing.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasb221;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordParser extends ASTMRecordParser
{
    /**
     * Order records are ignored; every identifier used later comes from the patient record.
     */
    protected void trataOrderRecord(String record) throws Exception
    {
    }

    protected void trataResultRecord(String record) throws SQLException
    {
        // A null sample means there was no valid patient record or an earlier result already
        // failed, so this result is dropped.
        if (exame_atual == null)
            return;

        String action_code  = (String) exame_atual.get(ACTION_CODE);
        String report_type  = (String) exame_atual.get(REPORT_TYPE);

        // An action code of Q or a report type of X discards the whole sample, not just this
        // result, because later results also find exame_atual null.
        if (action_code != null && action_code.equals("Q"))
        {
            exame_atual = null;
            return;
        }

        if (report_type != null && report_type.equals("X"))
        {
            exame_atual = null;
            return;
        }

        Map<Integer,String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);

        // Field 3 is split on ^ with limit -1 so empty components are kept, and the first
        // non-blank one is the test name: "^^^pH" gives "pH". If all are blank, campo stays empty.
        String aux = result_fields.get(3);
        String[] campos = aux.split("\\^", -1);
        String campo = "";
        for(String c : campos){
            if(!Funcoes.textoVazio(c)){
                campo = c;
                break;
            }
        }

        String resultado = result_fields.get(4);

        // Names not in the fixed table come back empty, so such results cannot match a column.
        campo = this.parseCampo(campo);

        String emi_alternativo = ((InterfaceListener) equip).NOME_EXAME;

        boolean campoAlternativo = false;

        // The INT code is looked up first by the listener's NOME_EXAME and then by the mapped
        // field key. emi_alternativo records whichever name succeeded.
        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);

        if (Funcoes.textoVazio(int_codigo))
        {
            int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, campo);
            campoAlternativo = true;
            emi_alternativo = campo;
        }

        // When neither name finds an INT code, an exception is reported and the whole sample is
        // dropped.
        if (Funcoes.textoVazio(int_codigo))
        {
            equip.fireExcecaoEncontrada("Código INT do exame não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }

        // The exam is fetched by the same name that found the INT code.
        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

        if (exame == null)
        {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }

        // These are overwritten by every accepted result, so the INT, exam and material saved are
        // those of the last result in the sample.
        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());

        // Decimal points become commas, and a bare leading or trailing comma is padded with zero:
        // "7.41" becomes "7,41", ".5" becomes "0,5" and "12." becomes "12,0". The length check
        // keeps charAt off an empty string.
        resultado = resultado.replaceAll("\\.", ",");

        if(resultado.startsWith(","))
            resultado = "0" + resultado;

        if(resultado.length() >= 1 && resultado.charAt(resultado.length() - 1) == ',')
            resultado = resultado + "0";

        // A repeated test name in one sample overwrites the earlier value.
        exame_atual.put(campo, resultado);

        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);

        // Flags are kept only for a recognised field, under a single flag_alerta key, so the last
        // flagged result in the sample wins.
        if (flags != null && !flags.equals("") && !Funcoes.textoVazio(campo))
            exame_atual.put("flag_alerta", flags);
    }

    /**
     * Starting a patient record saves the sample being built, if any. A sample is therefore
     * written only when a following patient record arrives.
     */
    protected void trataPatientRecord(String record) throws Exception
    {
        if (exame_atual != null)
        {
            salvaExame(exame_atual);
            exame_atual = null;
        }

        exame_atual = new HashMap<String, Object>();
System.out.println("rodando parseDefaultPatientRecord");
        Map<Integer,String> order_fields = ASTMStandard.parseDefaultPatientRecord(record);

        // The lab patient ID carries the whole tube code. Anything that does not parse as a long
        // is reported, and the sample stays null so its results are skipped.
        String req_codigo = order_fields.get(ASTMStandard.PATIENT_FIELD_LABORATORY_PID);

        try
        {
            Long.parseLong(req_codigo);
        }
        catch (Exception ex)
        {
            StringBuilder msg = new StringBuilder();

            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
            msg.append(req_codigo);

            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }

        // código do tubo: dígitos da filial + da requisição + do tubo
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() 
                + ParametrosGerais.getDigitosTuboTubo();

        // After padding to qtde digits, the code is cut into branch, request and tube. With digit
        // counts 2, 6 and 2, "0100012301" gives branch "01", request "000123" and tube "01".
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);

        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), 
                req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);
    }

    /**
     * Case-insensitive exact match against a fixed table of device test names, each giving a
     * gasometria_ key that CobasB221 uses as a column name. Any other name returns an empty
     * string.
     */
    private String parseCampo(String campo){
        System.out.println(campo);
        if (campo.equalsIgnoreCase("pH"))
                return "gasometria_ph";
        else if (campo.equalsIgnoreCase("PO2"))
            return "gasometria_po2";
        else if (campo.equalsIgnoreCase("PCO2"))
            return "gasometria_pco2";
        else if (campo.equalsIgnoreCase("Hct"))
            return "gasometria_hct";
        else if (campo.equalsIgnoreCase("Na"))
            return "gasometria_na";
        else if (campo.equalsIgnoreCase("K"))
            return "gasometria_k";
        else if (campo.equalsIgnoreCase("Ca"))
            return "gasometria_ca";
        else if (campo.equalsIgnoreCase("Cl"))
            return "gasometria_cl";
        else if (campo.equalsIgnoreCase("tHb"))
            return "gasometria_thb";
        else if (campo.equalsIgnoreCase("SO2"))
            return "gasometria_so2";
        else if (campo.equalsIgnoreCase("O2Hb"))
            return "gasometria_o2hb";
        else if (campo.equalsIgnoreCase("COHb"))
            return "gasometria_cohb";
        else if (campo.equalsIgnoreCase("MetHb"))
            return "gasometria_methb";
        else if (campo.equalsIgnoreCase("HHb"))
            return "gasometria_hhb";
        else if (campo.equalsIgnoreCase("Bili"))
            return "gasometria_bili";
        else if (campo.equalsIgnoreCase("Glu"))
            return "gasometria_glu";
        else if (campo.equalsIgnoreCase("Lac"))
            return "gasometria_lac";
        else if (campo.equalsIgnoreCase("Urea"))
            return "gasometria_urea";
        else if (campo.equalsIgnoreCase("Baro"))
            return "gasometria_baro";
        else if (campo.equalsIgnoreCase("H+"))
            return "gasometria_h+";
        else if (campo.equalsIgnoreCase("cHCO3"))
            return "gasometria_chco3";
        else if (campo.equalsIgnoreCase("CtCO2(P)"))
            return "gasometria_ctco2p";
        else if (campo.equalsIgnoreCase("BE"))
            return "gasometria_be";
        else if (campo.equalsIgnoreCase("BE(act)"))
            return "gasometria_beact";
        else if (campo.equalsIgnoreCase("BEecf"))
            return "gasometria_brecf";
        else if (campo.equalsIgnoreCase("BB"))
            return "gasometria_bb";
        else if (campo.equalsIgnoreCase("SO2(c)"))
            return "gasometria_so2c";
        else if (campo.equalsIgnoreCase("P50"))
            return "gasometria_p50";
        else if (campo.equalsIgnoreCase("FO2Hb"))
            return "gasometria_fo2hb";
        else if (campo.equalsIgnoreCase("ctO2"))
            return "gasometria_cto2";
        else if (campo.equalsIgnoreCase("ctCO2(B)"))
            return "gasometria_ctco2b";
        else if (campo.equalsIgnoreCase("pHst"))
            return "gasometria_phst";
        else if (campo.equalsIgnoreCase("cHCO3st"))
            return "gasometria_chco3st";
        else if (campo.equalsIgnoreCase("PAO2"))
            return "gasometria_pao2";
        else if (campo.equalsIgnoreCase("AaDO2"))
            return "gasometria_aado2";
        else if (campo.equalsIgnoreCase("a/AO2"))
            return "gasometria_aa02";
        else if (campo.equalsIgnoreCase("avDO2"))
            return "gasometria_avdo2";
        else if (campo.equalsIgnoreCase("RI"))
            return "gasometria_ri";
        else if (campo.equalsIgnoreCase("Qs/Qt"))
            return "gasometria_qsqt";
        else if (campo.equalsIgnoreCase("OER"))
            return "gasometria_oer";
        else if (campo.equalsIgnoreCase("niCa"))
            return "gasometria_nica";
        else if (campo.equalsIgnoreCase("AG"))
            return "gasometria_ag";
        else if (campo.equalsIgnoreCase("pHt"))
            return "gasometria_pht";
        else if (campo.equalsIgnoreCase("cHt"))
            return "gasometria_cht";
        else if (campo.equalsIgnoreCase("PCO2t"))
            return "gasometria_pco2t";
        else if (campo.equalsIgnoreCase("PO2t"))
            return "gasometria_po2t";
        else if (campo.equalsIgnoreCase("PAO2t"))
            return "gasometria_pao2t";
        else if (campo.equalsIgnoreCase("AaDO2t"))
            return "gasometria_aado2t";
        else if (campo.equalsIgnoreCase("a/AO2t"))
            return "gasometria_aao2t";
        else if (campo.equalsIgnoreCase("RIt"))
            return "gasometria_rit";
        else if (campo.equalsIgnoreCase("Hct(c)"))
            return "gasometria_hctc";
        else if (campo.equalsIgnoreCase("MCHC"))
            return "gasometria_mchc";
        else if (campo.equalsIgnoreCase("Osm"))
            return "gasometria_osm";
        else if (campo.equalsIgnoreCase("BO2"))
            return "gasometria_bo2";
        else if (campo.equalsIgnoreCase("BUN"))
            return "gasometria_bun";
        else if (campo.equalsIgnoreCase("Qt"))
            return "gasometria_qt";
        else if (campo.equalsIgnoreCase("PFIndex"))
            return "gasometria_pfindex";
        else if (campo.equalsIgnoreCase("ALLEN test"))
            return "gasometria_allentest";
        else if (campo.equalsIgnoreCase("Pat.Temp"))
            return "gasometria_pattemp";
        else if (campo.equalsIgnoreCase("R"))
            return "gasometria_r";
        else if (campo.equalsIgnoreCase("FIO2"))
            return "gasometria_fio2";
        else if (campo.equalsIgnoreCase("tHb(e)"))
            return "gasometria_thbe";
        else if (campo.equalsIgnoreCase("Hb Factor"))
            return "gasometria_hbfactor";
        else if (campo.equalsIgnoreCase("24h Urine"))
            return "gasometria_24hurine";
        else if (campo.equalsIgnoreCase("Vent Mode"))
            return "gasometria_ventmode";
        else if (campo.equalsIgnoreCase("VT"))
            return "gasometria_vt";
        else if (campo.equalsIgnoreCase("MV"))
            return "gasometria_mv";
        else if (campo.equalsIgnoreCase("PIP"))
            return "gasometria_pip";
        else if (campo.equalsIgnoreCase("Ti"))
            return "gasometria_ti";
        else if (campo.equalsIgnoreCase("Te"))
            return "gasometria_te";
        else if (campo.equalsIgnoreCase("SRATE"))
            return "gasometria_srate";
        else if (campo.equalsIgnoreCase("ARATE"))
            return "gasometria_arate";
        else if (campo.equalsIgnoreCase("PEEP"))
            return "gasometria_peep";
        else if (campo.equalsIgnoreCase("MAP"))
            return "gasometria_map";
        else if (campo.equalsIgnoreCase("Flow"))
            return "gasometria_flow";
        else if (campo.equalsIgnoreCase("Age (A/F)"))
            return "gasometria_ageaf";
        else if (campo.equalsIgnoreCase("Date drawn"))
            return "gasometria_datedraw";
        else if (campo.equalsIgnoreCase("Time drawn"))
            return "gasometria_timedraw";
        else if (campo.equalsIgnoreCase("Date changed"))
            return "gasometria_datechanged";
        else if (campo.equalsIgnoreCase("Time changed"))
            return "gasometria_timechanged";
        else if (campo.equalsIgnoreCase("Department"))
            return "gasometria_departament";
        else if (campo.equalsIgnoreCase("Accepted by"))
            return "gasometria_acceptedby";
        else if (campo.equalsIgnoreCase("Billing code"))
            return "gasometria_billingcode";
        else if (campo.equalsIgnoreCase("Remark"))
            return "gasometria_remark";
        else
            return "";
    }

    /**
     * Every identifier and control key is removed from the map, so only result values and
     * flag_alerta remain when it is passed on. The map is changed in place.
     */
    protected void salvaExame(Map<String, Object> dados) throws Exception
    {
        String fil_codigo  = (String) dados.remove(FIL_CODIGO);
        String int_codigo  = (String) dados.remove(INT_CODIGO);
        String req_codigo  = (String) dados.remove(REQ_CODIGO);
        String exa_codigo  = (String) dados.remove(EXA_CODIGO);
        String mco_codigo  = (String) dados.remove(MCO_CODIGO);
        String rec_codigo  = (String) dados.remove(REC_CODIGO);
                             dados.remove(ACTION_CODE);
                             dados.remove(REPORT_TYPE);

        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();        

        // The same result map is written to every exam that getReqExamesMultGuia returns for the
        // request and tube, each with its own exam and material codes.
        List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);

        for(BDExame exame : exames){

            equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getExame(), exame.getMaterial(), int_codigo, dados);

        }

        // Both statements stay open for the whole loop and are closed together after it.
        Conexao.fecharStatement(st,st2);
    }
}

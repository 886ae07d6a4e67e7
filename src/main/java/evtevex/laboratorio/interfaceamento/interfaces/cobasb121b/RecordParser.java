/*
 * Turns incoming ASTM records into one pending map of results per patient, held in the inherited
 * exame_atual. A patient record first saves any map left from the previous patient, then splits
 * the laboratory ID into branch, requisition and tube codes. Each result record that follows maps
 * the analyte name to a column key, resolves the exam codes and stores the value, with a decimal
 * comma, under that key. Order records are ignored. A failed lookup reports an exception and
 * discards the map, so the patient's later results are skipped.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasb121b;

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

    @Override
    protected void trataOrderRecord(String record) throws Exception
      {
        //registros de pedido são ignorados
      }

    @Override
    protected void trataResultRecord(String record)
      throws SQLException
      {

        // A null map means no patient record came first or an earlier step discarded it, so the
        // result is ignored.
        if(exame_atual == null)
            return;

        String action_code      = (String)exame_atual.get(ACTION_CODE);
        String report_type      = (String)exame_atual.get(REPORT_TYPE);

        //ignora registros de consulta
        if(action_code != null && action_code.equals(equip.ACTION_CODE_QUERY))
        {
            exame_atual = null;
            return;
        }

        // A cancelled report discards the whole map, including results already collected for this
        // patient.
        if(report_type != null && report_type.equals(equip.REPORT_TYPE_CANCEL))
        {
            exame_atual = null;
            return;

        }
        
        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

        String fil_codigo = (String)exame_atual.get(FIL_CODIGO);
        String req_codigo = (String)exame_atual.get(REQ_CODIGO);
        String rec_codigo = (String)exame_atual.get(REC_CODIGO);
        
        // Field 3 holds caret-separated components, and limit -1 keeps the empty ones, so "^^^PO2"
        // gives the first non-empty component, "PO2". If every component is empty, campo stays "".
        String aux = result_fields.get(3);

        String[] campos = aux.split("\\^", -1);

        String campo = "";
        for (String c : campos) {
            if (!Funcoes.textoVazio(c)) {
                campo = c;
                break;
            }
        }

        String resultado = result_fields.get(4);
        // An unrecognised name becomes "", and no alert flag is then stored for it.
        campo = parseCampo(campo);

        String emi_alternativo = ((InterfaceListener)equip).NOME_EXAME;

        boolean campoAlternativo = false;

        // The INT code is looked up under NOME_EXAME first. Only if that finds nothing is the
        // mapped column key tried, and emi_alternativo then follows it.
        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);

        if(Funcoes.textoVazio(int_codigo))
        {
            int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, campo);
            campoAlternativo = true;
            emi_alternativo = campo;
        }

        if(Funcoes.textoVazio(int_codigo))
        {
            equip.fireExcecaoEncontrada("Código INT do exame não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }

        // The LIS exam is looked up by the same name that found int_codigo.
        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

        if(exame == null)
        {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }

        // These codes are stored for salvaExame, which removes them again before saving.
        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());

        // The decimal point becomes a comma, and a bare leading or trailing comma is padded with
        // zero: ".5" gives "0,5" and "7." gives "7,0". The length check keeps charAt off an empty
        // string.
        resultado = resultado.replaceAll("\\.", ",");

        if(resultado.startsWith(","))
            resultado = "0" + resultado;
        
        if(resultado.length() >= 1)
            if(resultado.charAt(resultado.length() - 1) == ',')
                resultado = resultado+"0";
        
        exame_atual.put(campo, resultado);

        // Flags share a single key, so a later flagged result overwrites an earlier flag for the
        // same patient.
        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        if(flags != null && !flags.equals("") && !Funcoes.textoVazio(campo))
            exame_atual.put("flag_alerta", flags);
        
      }

    @Override
    protected void trataPatientRecord(String record) throws Exception
      {
        // The previous patient's map is saved only when the next patient record arrives.
        if(exame_atual != null)
        {
            salvaExame(exame_atual);
            exame_atual = null;
        }
        
        exame_atual = new HashMap<String, Object>();

        System.out.println("rodando parseDefaultPatientRecord");
        Map<Integer, String> order_fields = ASTMStandard.parseDefaultPatientRecord(record);

        // The laboratory ID must parse as a long. IDs with letters or out of range are reported,
        // and the map is set to null, which makes trataResultRecord skip this patient's results.
        String req_codigo  = order_fields.get(ASTMStandard.PATIENT_FIELD_LABORATORY_PID);

        try {
            long aux = Long.parseLong(req_codigo);
        }catch(Exception ex) {
            StringBuilder msg = new StringBuilder();

            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
            msg.append(req_codigo);
            
            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
            
        }

        // With 2 branch, 6 requisition and 2 tube digits, qtde is 10, and a code "0100123401"
        // splits into branch "01", requisition "001234" and tube "01".
        int qtde = ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao()+ParametrosGerais.getDigitosTuboTubo();

        req_codigo = Funcoes.preencheZero(req_codigo, qtde);

        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

        
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);

      }
      
      /**
       * Matching is exact apart from case. pH only matches when preceded by a tab, so a plain "pH"
       * returns "", as does any unlisted name.
       */
      private String parseCampo(String campo) {
          
          System.out.println(campo);
          
          if(campo.equalsIgnoreCase("\tpH")) return "gasometria_ph";
          if(campo.equalsIgnoreCase("PCO2")) return "gasometria_pco2";
          if(campo.equalsIgnoreCase("PO2")) return "gasometria_po2";
          if(campo.equalsIgnoreCase("Na")) return "gasometria_na";
          if(campo.equalsIgnoreCase("K")) return "gasometria_k";
          if(campo.equalsIgnoreCase("Cl")) return "gasometria_cl";
          if(campo.equalsIgnoreCase("ICa")) return "gasometria_ica";
          if(campo.equalsIgnoreCase("tHb")) return "gasometria_thb";
          if(campo.equalsIgnoreCase("SO2")) return "gasometria_so2";
          if(campo.equalsIgnoreCase("Hct")) return "gasometria_hct";
          if(campo.equalsIgnoreCase("Temperature")) return "gasometria_temperature";
          if(campo.equalsIgnoreCase("Baro")) return "gasometria_baro";
          if(campo.equalsIgnoreCase("cHCO3")) return "gasometria_chco3";
          if(campo.equalsIgnoreCase("CtCO2(P)")) return "gasometria_ctco2p";
          if(campo.equalsIgnoreCase("SO2(c)")) return "gasometria_so2c";
          if(campo.equalsIgnoreCase("BE")) return "gasometria_be";
          if(campo.equalsIgnoreCase("BEecf")) return "gasometria_brecf";
          if(campo.equalsIgnoreCase("BB")) return "gasometria_bb";
          if(campo.equalsIgnoreCase("ctO2")) return "gasometria_cto2";
          if(campo.equalsIgnoreCase("ctCO2(B)")) return "gasometria_ctco2b";
          if(campo.equalsIgnoreCase("pHst")) return "gasometria_phst";
          if(campo.equalsIgnoreCase("cHCO3st")) return "gasometria_chco3st";
          if(campo.equalsIgnoreCase("HBi")) return "gasometria_hbi";
          if(campo.equalsIgnoreCase("PAO2")) return "gasometria_pao2";
          if(campo.equalsIgnoreCase("AaDO2")) return "gasometria_aado2";
          if(campo.equalsIgnoreCase("a/AO2")) return "gasometria_aa02";
          if(campo.equalsIgnoreCase("avDO2")) return "gasometria_avdo2";
          if(campo.equalsIgnoreCase("RI")) return "gasometria_ri";
          if(campo.equalsIgnoreCase("niCa")) return "gasometria_nica";
          if(campo.equalsIgnoreCase("AG")) return "gasometria_ag";
          if(campo.equalsIgnoreCase("pHt")) return "gasometria_pht";
          if(campo.equalsIgnoreCase("H+")) return "gasometria_h+";
          if(campo.equalsIgnoreCase("PCO2t")) return "gasometria_pco2t";
          if(campo.equalsIgnoreCase("PO2t")) return "gasometria_po2t";
          if(campo.equalsIgnoreCase("PAO2t")) return "gasometria_pao2t";
          if(campo.equalsIgnoreCase("AaDO2t")) return "gasometria_aado2t";
          if(campo.equalsIgnoreCase("a/AO2t")) return "gasometria_aao2t";
          if(campo.equalsIgnoreCase("RIt")) return "gasometria_rit";
          if(campo.equalsIgnoreCase("Hct(c)")) return "gasometria_hctc";
          if(campo.equalsIgnoreCase("MCHC")) return "gasometria_mchc";
          if(campo.equalsIgnoreCase("BO2")) return "gasometria_bo2";
          if(campo.equalsIgnoreCase("BE(act)")) return "gasometria_beact";
          if(campo.equalsIgnoreCase("Osm")) return "gasometria_osm";
          if(campo.equalsIgnoreCase("OER")) return "gasometria_oer";
          if(campo.equalsIgnoreCase("Qs/Qt")) return "gasometria_qsqt";
          if(campo.equalsIgnoreCase("Qt")) return "gasometria_qt";
          if(campo.equalsIgnoreCase("P/F")) return "gasometria_pef";
          if(campo.equalsIgnoreCase("ALLEN test")) return "gasometria_allentest";
          if(campo.equalsIgnoreCase("A/F")) return "gasometria_ageaf";
          if(campo.equalsIgnoreCase("P50")) return "gasometria_p50";
          if(campo.equalsIgnoreCase("R")) return "gasometria_r";
          if(campo.equalsIgnoreCase("FIO2")) return "gasometria_fio2";
          if(campo.equalsIgnoreCase("MV")) return "gasometria_mv";
          if(campo.equalsIgnoreCase("Dosage")) return "gasometria_dosage";        
          
          
          return "";
          
      }
      
      /**
       * Removing the code and control keys leaves only result keys and the alert flag in dados.
       * The caller's map is changed in place.
       */
      protected void salvaExame(Map<String, Object> dados) throws Exception {
          
        String fil_codigo = (String)dados.remove(FIL_CODIGO);
        String int_codigo = (String)dados.remove(INT_CODIGO);
        String req_codigo = (String)dados.remove(REQ_CODIGO);
        String exa_codigo = (String)dados.remove(EXA_CODIGO);
        String mco_codigo = (String)dados.remove(MCO_CODIGO);
        String rec_codigo = (String)dados.remove(REC_CODIGO);

        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);
        
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        // The same result map is written to each exam that BDUtil returns for this requisition and
        // INT code.
        List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);
        for(BDExame exame : exames) {
            equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getExame(), exame.getMaterial(), int_codigo, dados);
        }
        
        Conexao.fecharStatement(st, st2);

          
      }

}

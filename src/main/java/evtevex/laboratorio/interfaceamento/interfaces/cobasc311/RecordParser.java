/*
 * Turns a stream of ASTM records from an analyzer into saved exam results, one line at a time.
 * recordFound strips any frame prefix and dispatches by record type. Order records start a fresh
 * working map, exame_atual, holding the branch, requisition and tube codes. Result records add the
 * exam identity and value, then save. Comment records can attach a translated alarm and save
 * again. Results and comments depend on a preceding valid order. A new order first saves whatever
 * the previous one left pending.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasc311;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {

    public RecordParser() {
    }

    @Override
    protected void trataOrderRecord(String line) throws Exception
    {
        // Flushes the previous order's pending data; salvaExame persists it only if exam and
        // material codes are still present.
        if (exame_atual != null)
        {
            salvaExame(exame_atual);
        }
        exame_atual = new HashMap<String, Object>();
        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(line);
        
        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));
        
        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);

        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);
        String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID).trim();
        
        // A recognised label code is rebuilt as branch + requisition + tube, each padded through
        // preencheZero to its configured digit count.
        DescritorCodigoEtiqueta dce = DescritorCodigoEtiqueta.getDescritor(req_codigo);
        
        if (dce != null)
        {
            String fil = Funcoes.preencheZero(dce.getFilial(), ParametrosGerais.getDigitosTuboFilial());
            String req = Funcoes.preencheZero(dce.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
            String rec = Funcoes.preencheZero(dce.getTubo(), ParametrosGerais.getDigitosTuboTubo());
            
            req_codigo = fil + req + rec;
        }
        
        // Falls back to the sample ID inside the instrument's system SID when the order's own
        // sample ID field is empty.
        if (req_codigo == null || req_codigo.equals(""))
        {
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID).trim();
        }
        
        // Only an all-numeric code is accepted; otherwise the exception is reported and
        // exame_atual becomes null, so later results and comments of this order are ignored.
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

        // Total code width, used to pad the code before it is split into its three parts.
        int qtde = ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao()+ParametrosGerais.getDigitosTuboTubo();
        
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);
        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        // Stores rack and position joined by a dash, e.g. "R1" and "5" give "R1-5"; with only a
        // position it stores just that, and with neither it stores null.
        exame_atual.put("rack_position",(rack_id != null) ? 
                (new StringBuilder(rack_id).append((rack_pos != null) ? "-"+rack_pos:"")).toString() : rack_pos);
        
        // Splits the padded code by width; with widths 2, 6 and 2, "0112345601" gives branch "01",
        // tube "01" and requisition "123456".
        String fil_codigo = req_codigo.substring(0,ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length()-ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(),req_codigo.length()-ParametrosGerais.getDigitosTuboTubo());
        
        equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));
        
        exame_atual.put(FIL_CODIGO,fil_codigo);
        exame_atual.put(REC_CODIGO,rec_codigo);
        exame_atual.put(REQ_CODIGO,req_codigo);
    }

    @Override
    protected void trataResultRecord(String line) throws SQLException
    {
        // Results arriving without an accepted order are dropped.
        if (exame_atual == null) return;

        String action_code = (String)exame_atual.get(ACTION_CODE);
        String report_type = (String)exame_atual.get(REPORT_TYPE);

        // Quality-control orders (ASTM action code Q) clear the exam keys so nothing from this
        // order is saved.
        if (action_code != null && action_code.equals("Q"))
        {
            exame_atual.remove(INT_CODIGO);
            exame_atual.remove(EXA_CODIGO);
            exame_atual.remove(MCO_CODIGO);
            return;
        }

        // Report type X also clears the exam keys and skips the result.
        if (report_type != null && report_type.equals("X"))
        {
            exame_atual.remove(INT_CODIGO);
            exame_atual.remove(EXA_CODIGO);
            exame_atual.remove(MCO_CODIGO);
            return;
        }
        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(line);

        String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
        
        // Only final (F), previously transmitted (R) and corrected (C) results go on; a missing
        // status is also accepted.
        if (result_status != null &&
           !result_status.equals("F") && 
           !result_status.equals("R") && 
           !result_status.equals("C")) 
        {
            exame_atual.remove(INT_CODIGO);
            exame_atual.remove(EXA_CODIGO);
            exame_atual.remove(MCO_CODIGO);
            return;
        }
        
        String fil_codigo = (String)exame_atual.get(FIL_CODIGO);
        String req_codigo = (String)exame_atual.get(REQ_CODIGO);
        String rec_codigo = (String)exame_atual.get(REC_CODIGO);
        
        // Cleared before the lookups, so an early return below leaves nothing for a later save to
        // persist.
        exame_atual.remove(INT_CODIGO);
        exame_atual.remove(EXA_CODIGO);
        exame_atual.remove(MCO_CODIGO);
        
        // Takes the fourth caret-separated component of the test ID; a field with fewer components
        // throws here.
        String emi_alternativo = result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID).split("\\^")[3];
        
        // A trailing slash removes every slash in the code, e.g. "GLU/" becomes "GLU".
        if (emi_alternativo.endsWith("/")) emi_alternativo = emi_alternativo.replaceAll("[/]","");
        
        int not = emi_alternativo.indexOf("//not");
        
        // Cuts a "//not" suffix, e.g. "GLU//not" becomes "GLU"; a code that starts with "//not" is
        // left unchanged because the index must be above zero.
        if (not > 0) emi_alternativo = emi_alternativo.substring(0,not);
        
        // Maps the instrument test code to the interface code for this specific branch,
        // requisition and tube.
        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
        
        if (int_codigo == null)
        {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + 
                    " não encontrado na interface para requisição " + fil_codigo + " " +
                    req_codigo + " " + rec_codigo);
            return;
        }

        ExameMaterial exame = equip.getReqExameLIS(fil_codigo,int_codigo,req_codigo,rec_codigo,emi_alternativo);
        
        if (exame == null) 
        {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " +
                    fil_codigo + " " +
                    req_codigo + " " + rec_codigo);
            exame_atual.remove(INT_CODIGO);
            exame_atual.remove(EXA_CODIGO);
            exame_atual.remove(MCO_CODIGO);
            return;
        }
        
        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);

        // Final and corrected values switch the decimal point to a comma; R values keep their
        // point.
        if ("F".equals(result_status)) resultado = resultado.replaceAll("\\.", ",");
        else if ("C".equals(result_status)) resultado = resultado.replaceAll("\\.", ",");
        
        // Completes bare decimals, e.g. ".5" becomes "0,5" and "5," becomes "5,0".
        if (resultado.startsWith(",")) resultado = "0" + resultado;
        if (resultado.endsWith(",")) resultado += "0";

        // The statement is closed in the finally block even when the situation lookup throws.
        Statement st = Conexao.getStatement();
        int sit;
        try {
            sit = equip.getExameSituacao(st,fil_codigo,int_codigo,req_codigo,exame.getNomeExame(),exame.getCodigoMaterial(),rec_codigo);
        } finally {
            Conexao.fecharStatement(st);
        }

        String campo;
        
        exame_atual.remove("repeticao_quantitativo");
        exame_atual.remove("resultado_quantitativo");

        // situação 3: repetição; acima de 2 (exceto 3) o resultado é descartado
        if (sit == 3)
        {
            // A repetition value goes into its own field, so the first quantitative result is kept
            // apart.
            campo = "repeticao_quantitativo";
        }
        else if (sit > 2)
        {
            exame_atual.remove(INT_CODIGO);
            exame_atual.remove(EXA_CODIGO);
            exame_atual.remove(MCO_CODIGO);
            exame_atual.remove("resultado_quantitativo");
            exame_atual.remove("repeticao_quantitativo");
            return;
        }
        else
        {
            // Situations up to 2 store the value as the regular quantitative result.
            campo = "resultado_quantitativo";
            exame_atual.remove("repeticao_quantitativo");
        }

        // These keys are the ones salvaExame checks and removes, so each result is saved at most
        // once.
        exame_atual.put(INT_CODIGO,int_codigo);
        exame_atual.put(EXA_CODIGO,exame.getNomeExame());
        exame_atual.put(MCO_CODIGO,exame.getCodigoMaterial());
        
        exame_atual.put(campo,resultado);

        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        exame_atual.remove("flag_alerta");

        // Any flag other than empty or "N" is stored as flag_alerta in the saved data and reported
        // as an abnormal result.
        if (flags != null && !flags.equals("") && !flags.equalsIgnoreCase("N"))
        {
            System.out.println(flags);
            exame_atual.put("flag_alerta",flags);
            StringBuilder msg = new StringBuilder();
            msg.append("Resultado anormal recebido do aparelho ").append(fil_codigo).append(" ");
            msg.append(req_codigo).append(" ");
            msg.append(rec_codigo).append(" ");
            msg.append("(").append(exame.getNomeExame()).append(")");
            msg.append(" Flag = ").append(flags);
            equip.fireExcecaoEncontrada(msg.toString());
        }

        try {
            // Save errors are shown through ErrorLogger rather than propagated, so the next record
            // is still processed.
            salvaExame(exame_atual);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        }
    }
    
    @Override
    protected void salvaExame(Map<String, Object> dados) throws Exception
    {

        // Branch, requisition and tube stay in the map for the next result of the same order,
        // while the exam keys are removed.
        String fil_codigo = (String)dados.get(FIL_CODIGO);
        String req_codigo = (String)dados.get(REQ_CODIGO);
        String rec_codigo = (String)dados.get(REC_CODIGO);
        String int_codigo = (String)dados.remove(INT_CODIGO);
        String exa_codigo = (String)dados.remove(EXA_CODIGO);
        String mco_codigo = (String)dados.remove(MCO_CODIGO);
        
        // Nothing is written when exam or material is empty, which is the normal case after a
        // skipped or already saved result.
        if (Funcoes.textoVazio(exa_codigo) || Funcoes.textoVazio(mco_codigo)) return;
        // The alarm text is removed along with the action and report type so it is not carried
        // into later saves of this order.
        String flag = (String)dados.remove("flag");
        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);
        
        List<String> flags = new ArrayList<String>();
        if (!Funcoes.textoVazio(flag)) flags.add(flag);
        
        salvaExame(dados,fil_codigo,req_codigo,rec_codigo,int_codigo,exa_codigo,mco_codigo,flags);
    }
    
    /**
     * Synchronized so that database updates from concurrent callers on this parser do not
     * interleave; both statements are closed after the update.
     */
    private synchronized void salvaExame(Map<String, Object> dados,String fil_codigo,
            String req_codigo,String rec_codigo,String int_codigo,
            String exa_codigo,String mco_codigo,List<String> flags) throws Exception
    {
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        equip.atualizarDadosExame(st,st2,fil_codigo,req_codigo,rec_codigo,exa_codigo,mco_codigo,int_codigo,dados,flags);
        Conexao.fecharStatement(st,st2);
    }
    
    @Override
    public synchronized void recordFound(String line) throws Exception {
        recFound(line);
    }

    public void recFound(String line) throws Exception, SQLException
    {
        // Linha iniciada por dígito: remove o primeiro e o último caractere
        if (Funcoes.isNumeric(String.valueOf(line.charAt(0)))) line = line.substring(1,line.length()-1);

        // Unknown record types, and lines with no recognisable type, fall through and are ignored.
        String record_type = ASTMStandard.getRecordTypeIdentifier(line);

        if (record_type != null)
        {
            if (record_type.equals(ASTMStandard.RECORD_TYPE_HEADER))
            {
                trataHeaderRecord(line);
                return;
            }

            if (record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT))
            {
                trataPatientRecord(line);
                return;
            }

            if (record_type.equals(ASTMStandard.RECORD_TYPE_ORDER))
            {
                trataOrderRecord(line);
                return;
            }

            if (record_type.equals(ASTMStandard.RECORD_TYPE_RESULT))
            {
                trataResultRecord(line);
                return;
            }

            if (record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT))
            {
                trataCommentRecord(line);
                return;
            }

            if (record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST))
            {
                trataRequestRecord(line);
                return;
            }
            if (record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION))
            {
                trataTerminationRecord();
                return;
            }
        }
    }

    
    @Override
    protected void trataCommentRecord(String line)
    {
        // Comments arriving without an accepted order are ignored.
        if (exame_atual == null) return;
        
        Map<Integer, String> comment_fields = ASTMStandard.parseDefaultCommentRecord(line);
        String type = comment_fields.get(ASTMStandard.COMMENT_FIELD_TYPE);
        String exception = comment_fields.get(ASTMStandard.COMMENT_FIELD_TEXT);

        if (type != null && type.equals("I")) 
        {
            // Alarm code "0" means no alarm, so the pending exam is saved as it stands.
            if (exception.equalsIgnoreCase("0"))
            {            
              try {
                  salvaExame(exame_atual);
              } catch (Exception e) {
                  ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),"Selectra Flexor: RecordParser trataResultRecord");
              }
              return;
            }
            
            // Codes that have no translation are silently skipped.
            String erro_traduzido = equip.getErroTraduzido(exception);

            if (erro_traduzido == null) 
            {
                return;
            }

            String exa_codigo = (String)exame_atual.get(EXA_CODIGO);
            String req_codigo = (String)exame_atual.get(REQ_CODIGO);
            String fil_codigo = (String)exame_atual.get(FIL_CODIGO);
            String rec_codigo = (String)exame_atual.get(REC_CODIGO);
        
            // Adds the exam code to the message only while it is still in the map.
            String exame = (exa_codigo != null) ? " (" + exa_codigo + ") " : "";

            String msg = new StringBuilder(fil_codigo).append(" ").append(req_codigo).append(" ").append(rec_codigo).append(" ").append(exame).append(" Alarme [").append(exception).append("] - ").append(erro_traduzido).toString();
            
            // Stored as "code - translation"; salvaExame turns it into the single entry of the
            // flag list.
            exame_atual.put("flag",exception+" - "+erro_traduzido);
            
            try {
                salvaExame(exame_atual);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),"Selectra Flexor: RecordParser trataResultRecord");
            }

            // The alarm is reported even when the save above failed.
            equip.fireExcecaoEncontrada(msg);
        }
    }
}

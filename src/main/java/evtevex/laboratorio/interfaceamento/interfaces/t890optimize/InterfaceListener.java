/*
 * Receives hematology result blocks from the analyzer over a serial port, stores them in the
 * laboratory database, and marks requisitions as sent. dataChanged takes a terminated message from
 * the port and passes it to parse, which checks and strips the framing characters, splits on
 * semicolons and hands the fields to parseResults. parseResults resolves the tube identifier to a
 * requisition, maps fixed-position values into a named map and updates each exam of that
 * requisition. parse then calls Conexao.arquivaSQL, and an SQLException leads to Conexao.anulaSQL
 * instead. Strings starting with "Erro" are reported as exceptions rather than messages.
 */
package evtevex.laboratorio.interfaceamento.interfaces.t890optimize;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterfaceListener extends AbstractInterfaceamentoListener {

//  Coulter T890 OpTmize
    public static final String CODIGO_ALTERNATIVO = "HEMOG";

    /**
     * Timer timeouts are ignored by this listener.
     */
    @Override
    public void fcTimedOut(EventObject e) throws Exception {
        
    }

    @Override
    public void dataChanged() {
        try {
            // The end marker comes from getMsgEnd; an empty result leaves nothing to parse on this
            // call.
            String message = getPortaCOM().removeInputString(getMsgEnd());
            if (!message.isEmpty()) {
                String retorno = parse(message);
                // parse returns "" when a block was stored or skipped, so only a non-empty string
                // is shown; a leading "Erro" sends it to the exception list instead of the message
                // bar.
                if (retorno != null && ! retorno.equals("")) {
                    if (! retorno.startsWith("Erro")) {
                        fireMensagemEnviada(retorno, 0, 10000);
                    } else {
                        fireExcecaoEncontrada(retorno);
                    }
                }
            }
        } catch (Exception ex) {
            // Any unexpected failure is logged and reported, then Conexao.anulaSQL is called; an
            // SQLException from that call is ignored.
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex1) {
            }
        }
    }

    @Override
    public void handShakeCharReceived(char c) {
    }

    @Override
    public String getMsgEnd() {
        // Character code 3 (ASCII end-of-text); dataChanged cuts messages from the port input at
        // it, and parse requires it as the last character.
        char ch = 3;
        return String.valueOf(ch);
    }

    @Override
    public String getMsgStart() {
        // Character code 2 (ASCII start-of-text); parse requires it as the first character of
        // every block.
        char ch = 2;
        return String.valueOf(ch);
    }

    @Override
    public String parse(String message) {
        if (!message.startsWith(getMsgStart()) || !message.endsWith(getMsgEnd())) {
            return "Erro ao receber o bloco de resultados, caracter inicial ou final não localizado";
        }
        message = message.substring(getMsgStart().length());
        message = message.substring(0, message.length() - getMsgEnd().length());
        // String.split without a limit drops trailing empty fields, so a block ending in ";;"
        // yields fewer fields than the fixed layout parseResults reads.
        String msgSplit[] = message.split(";");
        ArrayList<String> campos = new ArrayList<String>();
            for (String s : msgSplit) {
                campos.add(s);
            }
        if (campos == null || campos.size() <= 0) {
            return "Erro ao realizar parse dos dados recebidos";
        }
        try {
            // parseResults returns "" on each path, including a rejected id or a caught exception,
            // so parse reaches the arquivaSQL branch and the refresh after every well-framed
            // block.
            String retorno = parseResults(campos);
            if (retorno == null) {
                return "";
            } else if (retorno.startsWith("Erro")) {
                return retorno;
            } else {
                Conexao.arquivaSQL();
                RefreshTimer.waitAndRefresh(this, 2000);
            }
            return retorno;
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(null, "Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage(), ex.getStackTrace());
            try {
                Conexao.anulaSQL();
                return "Erro ao inserir resultados recebidos ao banco de dados";
            } catch (SQLException ex1) {
                ErrorLogger.mostraMensagem(null, ex1.getMessage(), ex1.getStackTrace());
                return "Erro ao anular os dados recebidos";
            }
        }
    }

    private String parseResults(ArrayList<String> campos) throws SQLException {
        // Both statements are opened before the try so the finally block can close them on every
        // path, including the early returns.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {
            // The first three fields are the tube identifier and two fields that are not used.
            String id = campos.remove(0);
            campos.remove(0);
            campos.remove(0);

            // The identifier must be exactly branch digits plus requisition digits plus tube
            // digits long; with 2, 6 and 2 digits, "0112345601" passes and a nine-character id is
            // rejected.
            if (Funcoes.textoVazio(id) ||
                (id.length() != (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()))) {
                fireExcecaoEncontrada("Erro: Resultados recebidos para requisição não existente ou não interfaceada: " + id);
                return "";
            }

            // Continuing that example: branch "01" from the front, tube "01" from the end,
            // requisition "123456" from the middle.
            String fil_codigo = id.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String rec_codigo = id.substring(id.length() - ParametrosGerais.getDigitosTuboTubo());
            String req_codigo = id.substring(ParametrosGerais.getDigitosTuboFilial(), id.length() - ParametrosGerais.getDigitosTuboTubo());
            String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, CODIGO_ALTERNATIVO);
            if (int_codigo == null) {
                fireExcecaoEncontrada("Interfaceamento do exame " + CODIGO_ALTERNATIVO + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                return "";
            }
            ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, CODIGO_ALTERNATIVO);
            if (exame == null) {
                fireExcecaoEncontrada("Código LIS do exame " + CODIGO_ALTERNATIVO + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                return "";
            }

            Map<String, Object> hemograma = new HashMap<String, Object>();
            // The flags list stays empty and is passed as is to atualizarDadosExame.
            ArrayList<String> flags = new ArrayList<String>();

            // Each value is followed by one discarded field, except that the eosinophil and
            // basophil counts are adjacent and chcm is last, so 42 fields are read in all; a
            // shorter block throws IndexOutOfBoundsException, which the catch below logs without
            // updating any exam.
            hemograma.put("leucocitos", campos.remove(0));
            campos.remove(0);
            hemograma.put("linfocitos_tipicos_percentual", campos.remove(0));
            campos.remove(0);
            hemograma.put("linfocitos_tipicos_contagem", campos.remove(0));
            campos.remove(0);
            hemograma.put("monocitos_percentual", campos.remove(0));
            campos.remove(0);
            hemograma.put("monocitos_contagem", campos.remove(0));
            campos.remove(0);
            hemograma.put("granulocitos_percentual", campos.remove(0));
            campos.remove(0);
            hemograma.put("granulocitos_contagem", campos.remove(0));
            campos.remove(0);
            hemograma.put("eosinofilos_contagem", campos.remove(0));
            hemograma.put("basofilos_contagem", campos.remove(0));
            hemograma.put("hemacias", campos.remove(0));
            campos.remove(0);
            hemograma.put("rdw", campos.remove(0));
            campos.remove(0);
            hemograma.put("rdw_sd", campos.remove(0));
            campos.remove(0);
            hemograma.put("plaquetas", campos.remove(0));
            campos.remove(0);
            hemograma.put("vpm", campos.remove(0));
            campos.remove(0);
            hemograma.put("pct", campos.remove(0));
            campos.remove(0);
            hemograma.put("pdw", campos.remove(0));
            campos.remove(0);
            hemograma.put("hgb", campos.remove(0));
            campos.remove(0);
            hemograma.put("hct", campos.remove(0));
            campos.remove(0);
            hemograma.put("vcm", campos.remove(0));
            campos.remove(0);
            hemograma.put("hcm", campos.remove(0));
            campos.remove(0);
            hemograma.put("chcm", campos.remove(0));

            // Every exam returned for this requisition and tube is updated with the same result
            // map.
            List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);
            for (BDExame e : exames) {
                atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, e.getExame(), e.getMaterial(), int_codigo, hemograma, flags);
            }
        } catch (Exception ex) {
            // The error is logged and "" is returned, so parse still proceeds to
            // Conexao.arquivaSQL.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            return "";
        } finally {
            Conexao.fecharStatement(st, st2);
        }

        return "";
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade,
        String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
        try {
            Statement st = Conexao.getStatement();
            // Sets the tube's situation to 1 with the given rack position, then closes the
            // statement before Conexao.arquivaSQL.
            atualizarSituacaoRackTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, 1, rackposition);
            Conexao.fecharStatement(st);
            Conexao.arquivaSQL();
            fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
            // A null acao throws here after the data has already been passed to arquivaSQL; the
            // catch then returns the exception message.
            if (acao.equals("N")) {
                firePacienteEnviado(req_codigo, pac_nome, pac_sexo, pac_idade, data, hora, exames);
            }
            interromperTimer();
            fireAtualizarTabela();
            setIdle();
            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            e.printStackTrace();
            // The returned message may be null.
            return e.getMessage();
        }
    }
}

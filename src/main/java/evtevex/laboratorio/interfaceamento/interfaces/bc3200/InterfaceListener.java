/*
 * Receives BC 3200 results over a serial port and writes them to the exam database.
 * handShakeCharReceived reacts to control characters: on EOT (0x04) it parses the buffered input,
 * and on ENQ (0x05) it replies ACK. dataChanged answers a lone ETX (0x03) with ACK or NAK,
 * depending on the ultimoParseOk flag left by the last parse. parse splits a record on line feeds
 * and decodes the tube number into branch, requisition and container codes. It then updates every
 * exam of that requisition with one map of comma-decimal values and commits through
 * Conexao.arquivaSQL, or calls anulaSQL on failure.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc3200;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterfaceListener extends AbstractInterfaceamentoListener {
    /**
     * Passed to getIntCodigo so the lookup matches exams configured for this instrument.
     */
    private final static String CODIGO_ALTERNATIVO = "bc3200";

    /**
     * Starts true, so an ETX received before any parse is acknowledged.
     */
    private boolean ultimoParseOk = true;

    public InterfaceListener() {
    }

    /**
     * Sends nothing to the device; it only records exam situations. exames is split on single
     * spaces, and each code is marked with situation 1 when acao is "N" and 3 otherwise. For
     * example, "HEM PLQ" with "N" gives two updates with situation 1.
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition,
            String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo,
            String exames, String acao) {

        Statement st = Conexao.getStatement();

        try {

            for (String exame : exames.split(" ")) {

                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo,
                                       null, (acao.equals("N") ? 1 : 3));

            }

            // Called once after the loop, so the updates are committed together; the catch block
            // calls anulaSQL instead.
            Conexao.arquivaSQL();

            fireAtualizarTabela();

            fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);

            return "Enviando requisição de " + pac_nome;

        } catch (Exception ex) {
            try {
                Conexao.anulaSQL();
            } catch (SQLException e) {
            }
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            return null;
        } finally {
            // The statement is closed on success and on failure.
            Conexao.fecharStatement(st);
        }

    }

    @Override
    public String getMsgEnd() {
        return "";
    }

    @Override
    public String getMsgStart() {
        return "";
    }

    @Override
    public void handShakeCharReceived(char c) {
        try {

            switch (c) {
                // EOT parses the whole buffer and then clears it, so the next record starts empty.
                // The status text returned by parse is discarded here.
                case 0x04:
                    parse(getPortaCOM().getInputString());
                    getPortaCOM().clearInputString();

                    break;
                // ENQ is answered immediately with ACK, inviting the device to send.
                case 0x05:
                    getPortaCOM().write(String.valueOf((char) 0x06));
                    break;
            }

        } catch (IOException e) {
            ErrorLogger.mostraMensagem(null, "Falha na comunicação com o aparelho", e.getStackTrace());
        }
    }

    @Override
    public void fcTimedOut(EventObject e) throws Exception {

    }

    @Override
    public void dataChanged() {
        String data = getPortaCOM().getInputString();

        // Only a buffer holding exactly one ETX triggers a reply; any other content is left to
        // accumulate until EOT.
        if (data != null && data.equals(String.valueOf((char) 0x03))) {
            getPortaCOM().clearInputString();

            try {

                // NAK (0x15) is sent only when the previous parse threw an exception.
                getPortaCOM().write(String.valueOf(ultimoParseOk ? (char) 0x06 : (char)0x15));

            } catch (IOException ioEx) {
                ErrorLogger.mostraMensagem(null, "Falha na comunicação com o aparelho", ioEx.getStackTrace());
            }

        }
    }

    /**
     * Synchronized, so two parses never overlap on ultimoParseOk or on the shared connection.
     */
    @Override
    public synchronized String parse(String message) {

        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        String filCodigo;
        String reqCodigo;
        String recCodigo;
        String intCodigo; //interface codigo

        try {

            // Records not starting with "A" are skipped but still count as a success for the next
            // ETX reply.
            if (message == null || !message.startsWith("A")) {
                this.ultimoParseOk = true;
                return null;
            }

            SampleData sampleData = new SampleData(message);

            // Example: with branch 2, requisition 6 and tube 2 digits, the id must have 10 digits.
            // "0100012301" gives filCodigo "01", then "00012301", then recCodigo "01" and
            // reqCodigo "000123".
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() +
                                    ParametrosGerais.getDigitosTuboRequisicao() +
                                    ParametrosGerais.getDigitosTuboTubo();
            String tuboId = sampleData.getId();

            // Ids with the wrong length or non-digits are ignored silently, and the method still
            // returns null with ultimoParseOk true.
            if (tuboId != null && tuboId.length() == digitosCodigoTubo &&
                Funcoes.isNumeric(tuboId)) {

                filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());

                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, CODIGO_ALTERNATIVO);

                // An unconfigured interface returns a message but keeps ultimoParseOk true, so the
                // device still gets ACK.
                if (intCodigo == null) {
                    this.ultimoParseOk = true;
                    return "Não foi possível encontrar a interface. Verifique configuração do exame.";
                }

                // Keys are result field names for atualizarDadosExame; values have their decimal
                // point replaced with a comma, so "7.5" becomes "7,5".
                Map<String, Object> dados = new HashMap<String, Object>();
                dados.put("leucocitos", sampleData.getWbc().replace('.', ','));
                dados.put("linfocitos_tipicos_contagem", formataValor(sampleData.getLymphNum()));
                dados.put("linfocitos_tipicos_percentual", formataValor(sampleData.getLymphPer()));
                dados.put("hemacias", formataValor(sampleData.getRbc()));
                dados.put("hgb", formataValor(sampleData.getHgb()));
                dados.put("chcm", formataValor(sampleData.getMchc()));
                dados.put("vcm", formataValor(sampleData.getMcv()));
                dados.put("hcm", formataValor(sampleData.getMch()));
                dados.put("rdw_cv", formataValor(sampleData.getRdwCvPer()));
                dados.put("hct", formataValor(sampleData.getHctPer()));
                dados.put("plaquetas", formataValor(sampleData.getPlt()));
                dados.put("vpm", formataValor(sampleData.getMpv()));
                dados.put("pdw", formataValor(sampleData.getPdw()));
                dados.put("pct", formataValor(sampleData.getPctPer()));
                dados.put("rdw_sd", formataValor(sampleData.getRdwSd()));

                // Every exam of the requisition receives the same map, and each update picks its
                // own fields from it.
                List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);

                for (BDExame exame : exames) {
                    atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getExame(), exame.getMaterial(),
                                        intCodigo, dados);
                }

                Conexao.arquivaSQL();
                fireAtualizarTabela();


            }


        } catch (Exception ex) {
            try {
                Conexao.anulaSQL();
            } catch (SQLException e) {
            }
            this.ultimoParseOk = false;
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            return "Erro ao receber dados do equipamento";
        } finally {
            Conexao.fecharStatement(st, st2);
        }

        // Reached both after a successful update and after an id that did not match.
        this.ultimoParseOk = true;

        return null;
    }

    /**
     * Swaps the decimal point for a comma, e.g. "12.5" becomes "12,5"; a null value is returned as
     * null.
     */
    private String formataValor(String valor) {
        return valor != null ? valor.replace('.', ',') : null;
    }
    
    //classes auxiliares para facilitar parse----------------------------------
    private class SampleData {
        private String id, wbc, lymphNum, midNum, granNum, lymphPer, midPer, granPer, rbc,
                       hgb, mchc, mcv, mch, rdwCvPer, hctPer, plt, mpv, pdw, pctPer, rdwSd;

        public SampleData(String data) throws ParseException {
            // Splits on line feeds (0x0a) with limit -1, so empty fields, including trailing ones,
            // keep their positions. At least 32 parts are needed, because index 31 is read;
            // positions 0–4 and 6–12 are unused.
            String[] partes = data.split(String.valueOf((char)0x0a), -1);

            this.id = partes[5];
            this.wbc = partes[13];
            this.lymphNum = partes[14];
            this.midNum = partes[15];
            this.granNum = partes[16];
            this.lymphPer = partes[17];
            this.midPer = partes[18];
            this.granPer = partes[19];
            this.rbc = partes[20];
            this.hgb = partes[21];
            this.mchc = partes[22];
            this.mcv = partes[23];
            this.mch = partes[24];
            this.rdwCvPer = partes[25];
            this.hctPer = partes[26];
            this.plt = partes[27];
            this.mpv = partes[28];
            this.pdw = partes[29];
            this.pctPer = partes[30];
            this.rdwSd = partes[31];
        }

        public String getId() {
            return this.id;
        }

        public String getWbc() {
            return this.wbc;
        }

        public String getLymphNum() {
            return this.lymphNum;
        }

        public String getMidNum() {
            return this.midNum;
        }

        public String getGranNum() {
            return this.granNum;
        }

        public String getLymphPer() {
            return this.lymphPer;
        }

        public String getMidPer() {
            return this.midPer;
        }

        public String getGranPer() {
            return this.granPer;
        }

        public String getRbc() {
            return this.rbc;
        }

        public String getHgb() {
            return hgb;
        }

        public String getMchc() {
            return mchc;
        }

        public String getMcv() {
            return mcv;
        }

        public String getMch() {
            return mch;
        }

        public String getRdwCvPer() {
            return rdwCvPer;
        }

        public String getHctPer() {
            return hctPer;
        }

        public String getPlt() {
            return plt;
        }

        public String getMpv() {
            return mpv;
        }

        public String getPdw() {
            return pdw;
        }

        public String getPctPer() {
            return pctPer;
        }

        public String getRdwSd() {
            return rdwSd;
        }
    }
}

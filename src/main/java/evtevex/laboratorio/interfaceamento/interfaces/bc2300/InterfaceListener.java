/*
 * Receives blood-count results from the BC 2300 analyser over a serial port and writes them to the
 * laboratory database. It can also mark a tube's requisition as sent. Incoming bytes arrive
 * through dataChanged, which acknowledges each complete frame and hands it to parse. parse strips
 * the framing characters and decodes the fields with SampleData, using one of two layouts chosen
 * by the configured continuous mode. It then resolves the sample id to a
 * branch/requisition/recipient code and stores the values for every exam of that requisition.
 * Handshake characters are answered separately in handShakeCharReceived.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc2300;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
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

/**
 * Classe usada para interfacear o equipamento de hemograma BC 2300
 *
 */
public class InterfaceListener extends AbstractInterfaceamentoListener {

    /** Código alternativo usado na busca da interface do exame */
    private static final String CODIGO_ALTERNATIVO = "HEMOG";
    /** Configuração da interface */
    private InterfaceConfiguracao configuracao = new InterfaceConfiguracao();
    /** Indica se o último parse foi realizado com sucesso */
    private boolean ultimoParseOk = true;

    /**
     * Construtor
     */
    public InterfaceListener() {
        // Uses the first configured piece of equipment, so Variaveis.equipamentos must hold at
        // least one entry or get(0) throws. Its configuration variables feed the
        // InterfaceConfiguracao that SampleData later asks for the continuous-mode flag.
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        configuracao = new InterfaceConfiguracao();
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
        // The statement is closed in the finally block whether the update succeeds or throws.
        Statement st = Conexao.getStatement();
        try {
            // The rackposition argument is discarded and rebuilt as the tube code. It is
            // fil_codigo passed through Funcoes.preencheZero with the branch digit count, followed
            // by req_codigo parsed as a long and formatted to 6 digits; a non-numeric req_codigo
            // throws and the method returns null.
            rackposition = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
            rackposition += Funcoes.preencheZero(Long.parseLong(req_codigo), 6);
            // Status 1 is written for this tube. The change is then archived and the table
            // listeners refreshed before the success message is shown.
            atualizarSituacaoRackTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, 1, rackposition);
            Conexao.arquivaSQL();
            this.fireAtualizarTabela();
            fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
            return "Enviando requisição de " + pac_nome;
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            return null;
        } finally {
            Conexao.fecharStatement(st);
        }

    }

    @Override
    public String getMsgEnd() {
        // Frames end with character code 3. dataChanged uses this value to cut a finished message
        // out of the port buffer, and parse also strips it if it is still present.
        return String.valueOf((char) 3);
    }

    @Override
    public String getMsgStart() {
        return "";
    }

    @Override
    public void handShakeCharReceived(char handShakeChar) {
        try {
            // Codes 3 and 5 are both answered with character 6 so the device keeps sending. Any
            // other handshake character gets no reply.
            switch (handShakeChar) {
                case 3:
                    getPortaCOM().write(String.valueOf((char) 6));
                    break;
                case 5:
                    getPortaCOM().write(String.valueOf((char) 6));
                    break;
            }
        } catch (IOException ex) {
            ErrorLogger.mostraMensagem(null, "Falha na comunicação com o aparelho", ex.getStackTrace());
        }
    }

    @Override
    public void dataChanged() {
        // The raw buffer is read before removeInputString runs, so the whole buffer is still
        // available if no end marker has arrived.
        String inputData = getPortaCOM().getInputString();
        String msg = getPortaCOM().removeInputString(getMsgEnd());
        // A frame is handled when an ETX-terminated message was extracted or when the buffer's
        // last byte is 26. In every other case the bytes are left in the buffer to accumulate.
        if (!msg.equals("") || inputData.getBytes()[inputData.length() - 1] == 26) {
            try {
                getPortaCOM().clearInputString();
                getPortaCOM().write(String.valueOf((char) 6));
                // The buffer is cleared and character 6 is sent before parsing, so a parse failure
                // never withholds the acknowledgement. When msg is blank, which is the byte-26
                // case, the whole raw buffer is parsed instead.
                parse(Funcoes.textoVazio(msg) ? inputData : msg);
            } catch (IOException ioEx) {
                ErrorLogger.mostraMensagem(null, "Falha na comunicação com o aparelho", ioEx.getStackTrace());
            }
        }

    }

    @Override
    public synchronized String parse(String message) {
        // Two statements are passed to each atualizarDadosExame call and closed together in the
        // finally block. The method is synchronized so frames parsed from different threads never
        // interleave their database work.
        Statement st = Conexao.getStatement(), st2 = Conexao.getStatement();
        try {
            // Removes a leading code 2 and a trailing code 3, then a trailing code 4. Because ETX
            // is checked first, a frame ending in EOT then ETX loses both characters, while one
            // ending in ETX then EOT keeps its ETX.
            if (message.startsWith(String.valueOf((char) 2))) {
                message = message.substring(1);
            }
            if (message.endsWith(String.valueOf((char) 3))) {
                message = message.substring(0, message.length() - 1);
            }
            if (message.endsWith(String.valueOf((char) 4))) {
                message = message.substring(0, message.length() - 1);
            }
            // Only payloads beginning with "A" are decoded. Anything else returns a message string
            // without touching the database.
            if (message == null || !message.startsWith("A")) {
                ultimoParseOk = true;
                return "Não foi possível interpretar a mensagem recebida.";
            }

            // SampleData throws an index exception if the payload is too short for the selected
            // layout. The catch block below handles that case like any other failure.
            SampleData sampleData = new SampleData(message);
            // With digit counts of 2, 6 and 2, for example, a valid tube code has exactly 10
            // digits.
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
                    + ParametrosGerais.getDigitosTuboRequisicao()
                    + ParametrosGerais.getDigitosTuboTubo();

            String requisicao = getRequisicaoRack(sampleData.getId());
            // If the code from getRequisicaoRack is null, the wrong length or not numeric, nothing
            // is stored and the method still returns null as though it succeeded.
            if (requisicao != null && requisicao.length() == digitosCodigoTubo && Funcoes.isNumeric(requisicao)) {
                // Splits the tube code into its parts. With digit counts 2, 6 and 2, the code
                // "0100034502" gives branch "01", requisition "000345" and recipient "02".
                String filCodigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reqCodigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
                // CODIGO_ALTERNATIVO is passed so getIntCodigo can locate the interface. A null
                // result stops the import before any exam is written.
                String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, CODIGO_ALTERNATIVO);
                if (intCodigo == null) {
                    ultimoParseOk = true;
                    return "Não foi possível encontrar a interface. Verifique configuração do exame.";
                }
                Map<String, Object> dados = new HashMap<>();
                // Every value has its decimal point turned into a comma. wbc is replaced directly
                // rather than through formataValor because both layouts always set it, while
                // fields such as mchc are null in continuous mode.
                dados.put("leucocitos", sampleData.getWbc().replace('.', ','));
                dados.put("linfocitos_tipicos_contagem", formataValor(sampleData.getLymphNum()));
                dados.put("celulas_media_contagem", formataValor(sampleData.getMidNum()));
                dados.put("segmentados_contagem", formataValor(sampleData.getGranNum()));
                dados.put("linfocitos_tipicos_percentual", formataValor(sampleData.getLymphPer()));
                dados.put("celulas_media_percentual", formataValor(sampleData.getMidPer()));
                dados.put("segmentados_percentual", formataValor(sampleData.getGranPer()));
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
                // The same value map is handed to each exam of the requisition, so each exam picks
                // out the keys it needs.
                List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
                for (BDExame exame : exames) {
                    atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getExame(), exame.getMaterial(), intCodigo, dados);
                }

                // Results are archived only after every exam has been updated. A failure partway
                // through reaches the catch block instead.
                Conexao.arquivaSQL();
                this.fireAtualizarTabela();
            }
        } catch (Exception ex) {
            // Any failure calls Conexao.anulaSQL, swallows a secondary SQLException from it, sets
            // ultimoParseOk to false and returns a fixed error text instead of null.
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex1) {
            }
            ultimoParseOk = false;
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            return "Erro ao receber dados do equipamento";
        } finally {
            Conexao.fecharStatement(st, st2);
        }
        // Null signals success, or a silently skipped sample; every non-exception path leaves
        // ultimoParseOk true.
        ultimoParseOk = true;
        return null;
    }

    /**
     * Formata um valor, transformando ponto em virgula
     * @param valor Valor a ser formatado
     * @return Valor formatado
     */
    private String formataValor(String valor) {
        // Null passes through unchanged, so fields absent in continuous mode stay null in the map.
        return valor != null ? valor.replace('.', ',') : null;
    }

    @Override
    public void fcTimedOut(EventObject e) throws Exception {
    }

    /**
     * A non-static inner class because its constructor reads the outer configuracao to choose
     * between the newline-separated layout and the fixed-width layout.
     */
    private class SampleData {

        private String id;
        private String wbc;
        private String lymphNum;
        private String midNum;
        private String granNum;
        private String lymphPer;
        private String midPer;
        private String granPer;
        private String rbc;
        private String hgb;
        private String mchc;
        private String mcv;
        private String mch;
        private String rdwCvPer;
        private String hctPer;
        private String plt;
        private String mpv;
        private String pdw;
        private String pctPer;
        private String rdwSd;

        public SampleData(String data) throws ParseException {
            if (configuracao.getModoContinuo() == false) {
                // The -1 limit keeps trailing empty fields, so the index positions stay stable. At
                // least 32 fields are needed, with the id at index 5 and the results at 13 to 31.
                String[] decodedData = data.split(String.valueOf('\n'), -1);
                id = decodedData[5];
                wbc = decodedData[13];
                lymphNum = decodedData[14];
                midNum = decodedData[15];
                granNum = decodedData[16];
                lymphPer = decodedData[17];
                midPer = decodedData[18];
                granPer = decodedData[19];
                rbc = decodedData[20];
                hgb = decodedData[21];
                mchc = decodedData[22];
                mcv = decodedData[23];
                mch = decodedData[24];
                rdwCvPer = decodedData[25];
                hctPer = decodedData[26];
                plt = decodedData[27];
                mpv = decodedData[28];
                pdw = decodedData[29];
                pctPer = decodedData[30];
                rdwSd = decodedData[31];
            } else {
                // No modo contínuo os campos têm posição fixa; mchc, mcv, mch, pdw e pctPer não são lidos
                data = data.substring(14);
                // After the first 14 characters are dropped, the id is the next 8 characters. Each
                // value is rebuilt by inserting a decimal point at a fixed width; for example,
                // characters 21 to 25 reading "0072" give wbc "007.2", which parse later turns
                // into "007,2".
                id = data.substring(0, 8);
                wbc = data.substring(21, 24) + "." + data.substring(24, 25);
                lymphNum = data.substring(25, 28) + "." + data.substring(28, 29);
                midNum = data.substring(29, 32) + "." + data.substring(32, 33);
                granNum = data.substring(33, 36) + "." + data.substring(36, 37);
                lymphPer = data.substring(37, 39) + "." + data.substring(39, 40);
                midPer = data.substring(40, 42) + "." + data.substring(42, 43);
                granPer = data.substring(43, 45) + "." + data.substring(45, 46);
                rbc = data.substring(46, 48) + "." + data.substring(48, 50);
                hgb = data.substring(50, 52) + "." + data.substring(52, 53);
                rdwCvPer = data.substring(65, 67) + "." + data.substring(67, 68);
                hctPer = data.substring(68, 70) + "." + data.substring(70, 71);
                // The platelet count is taken as three digits with no decimal point inserted.
                plt = data.substring(72, 75);
                mpv = data.substring(75, 77) + "." + data.substring(77, 78);
                rdwSd = data.substring(84, 87) + "." + data.substring(87, 88);
            }
        }

        public String getId() {
            return id;
        }

        public String getWbc() {
            return wbc;
        }

        public String getLymphNum() {
            return lymphNum;
        }

        public String getMidNum() {
            return midNum;
        }

        public String getGranNum() {
            return granNum;
        }

        public String getLymphPer() {
            return lymphPer;
        }

        public String getMidPer() {
            return midPer;
        }

        public String getGranPer() {
            return granPer;
        }

        public String getRbc() {
            return rbc;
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

    @Override
    public void teste() {
        // Builds a fixed sample frame, passes it through equipamento.arruma and feeds the result
        // straight to parse. This exercises the full decode and database path without the serial
        // port.
        StringBuilder buf = new StringBuilder();
        String requisicao = "";
        buf.append("[STX]AAAI08P190");
        buf.append("1h220107722");
        buf.append("70021820221");
        buf.append("01400440017");
        buf.append("00030024378");
        buf.append("06855403471");
        buf.append("07032709430");
        buf.append("30811932702");
        buf.append("29096149219");
        buf.append("03890000000");
        buf.append("00000000000");
        buf.append("00010053086");
        buf.append("25501916302");
        buf.append("02100000000");
        buf.append("00000000000");
        buf.append("00000000000");
        buf.append("00000000000");
        buf.append("00000000100");
        buf.append("20030050070");
        buf.append("08010011012");
        buf.append("01201401602");
        buf.append("20310450630");
        buf.append("86112141168");
        buf.append("19421623324");
        buf.append("62532552512");
        buf.append("41226207186");
        buf.append("16514412510");
        buf.append("60900750620");
        buf.append("52043037032");
        buf.append("03002902903");
        buf.append("00310320320");
        buf.append("32032032032");
        buf.append("03203203203");
        buf.append("10300290270");
        buf.append("25023021019");
        buf.append("01701601501");
        buf.append("40130130120");
        buf.append("12012011011");
        buf.append("01101001001");
        buf.append("00100090090");
        buf.append("09009009010");
        buf.append("01101201301");
        buf.append("40160170180");
        buf.append("19020020021");
        buf.append("02302402602");
        buf.append("80310330360");
        buf.append("38039040041");
        buf.append("04204304404");
        buf.append("60490520560");
        buf.append("60063067069");
        buf.append("07107307407");
        buf.append("60770780790");
        buf.append("81082084086");
        buf.append("08808909009");
        buf.append("10920920930");
        buf.append("93093092092");
        buf.append("09108908808");
        buf.append("70860850850");
        buf.append("84084083082");
        buf.append("08208108007");
        buf.append("90770760740");
        buf.append("72070068065");
        buf.append("06306105805");
        buf.append("70550530520");
        buf.append("51050049047");
        buf.append("04604404204");
        buf.append("00380350330");
        buf.append("30028026025");
        buf.append("02302202102");
        buf.append("00180170160");
        buf.append("15014013012");
        buf.append("01101000900");
        buf.append("80070070060");
        buf.append("06006005005");
        buf.append("00500500400");
        buf.append("40040030030");
        buf.append("03002002002");
        buf.append("00100100100");
        buf.append("10010010010");
        buf.append("01000000000");
        buf.append("00000000000");
        buf.append("00000000000");
        buf.append("00000000000");
        buf.append("00000000000");
        buf.append("00000000000");
        buf.append("00000000000");
        buf.append("00000000000");
        buf.append("00000000000");
        buf.append("00000000000");
        buf.append("00000100100");
        buf.append("20020020020");
        buf.append("02002002002");
        buf.append("00200200200");
        buf.append("20020020020");
        buf.append("02002002002");
        buf.append("00200300300");
        buf.append("30030040040");
        buf.append("06006008011");
        buf.append("01401802403");
        buf.append("00390490620");
        buf.append("73089107125");
        buf.append("14316017819");
        buf.append("72132272372");
        buf.append("47254255254");
        buf.append("24524423622");
        buf.append("72152031941");
        buf.append("84174160148");
        buf.append("13813012111");
        buf.append("31050990940");
        buf.append("90084078073");
        buf.append("06906406205");
        buf.append("80560540530");
        buf.append("52050049045");
        buf.append("04304103903");
        buf.append("60350330310");
        buf.append("30030028026");
        buf.append("02402202102");
        buf.append("00190180170");
        buf.append("15015014014");
        buf.append("01301201101");
        buf.append("10110100100");
        buf.append("09009009008");
        buf.append("00800800700");
        buf.append("70070070060");
        buf.append("06006006005");
        buf.append("00500400400");
        buf.append("40040040040");
        buf.append("04004004004");
        buf.append("00300300300");
        buf.append("30030020020");
        buf.append("02002002002");
        buf.append("00200100100");
        buf.append("10010010010");
        buf.append("01001001001");
        buf.append("00100100100");
        buf.append("10010010010");
        buf.append("01001001001");
        buf.append("00100100100");
        buf.append("10010010010");
        buf.append("01001001001");
        buf.append("00100100100");
        buf.append("10010010010");
        buf.append("01001001000");
        buf.append("00000000000");
        buf.append("00000000000");
        buf.append("00000000000");
        buf.append("00000000000");
        buf.append("00000000000");
        buf.append("00000000000");
        buf.append("00000000000");
        buf.append("00000000000");
        buf.append("00000000000");
        buf.append("00000000000");
        buf.append("00000000000");
        buf.append("00000000000");
        buf.append("00000000000");
        buf.append("00000000000");
        buf.append("00000000000");
        buf.append("00000000000");
        buf.append("00000000010");
        buf.append("03006010015");
        buf.append("02002903804");
        buf.append("50530620710");
        buf.append("80090102114");
        buf.append("12613915116");
        buf.append("41741841932");
        buf.append("03212222228");
        buf.append("23423824224");
        buf.append("32442482522");
        buf.append("53255253252");
        buf.append("24924624223");
        buf.append("82332292262");
        buf.append("24222221215");
        buf.append("21020520019");
        buf.append("51901851801");
        buf.append("75170164159");
        buf.append("15615314814");
        buf.append("41411381331");
        buf.append("29125122119");
        buf.append("11611311111");
        buf.append("01091061031");
        buf.append("01099094090");
        buf.append("08708508408");
        buf.append("30800770740");
        buf.append("72070068067");
        buf.append("06606306005");
        buf.append("80560540530");
        buf.append("53053052052");
        buf.append("05004904704");
        buf.append("60440430420");
        buf.append("42041041040");
        buf.append("04003803703");
        buf.append("50340340340");
        buf.append("32030030031");
        buf.append("02902702602");
        buf.append("60260260250");
        buf.append("24023022020");
        buf.append("01901801701");
        buf.append("70170170170");
        buf.append("17017017017");
        buf.append("01501401401");
        buf.append("40140140130");
        buf.append("13013013013");
        buf.append("01401401401");
        buf.append("40140130130");
        buf.append("12012011010");
        buf.append("01001000900");
        parse(equipamento.arruma(buf.toString()));
    }
}

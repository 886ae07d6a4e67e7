/*
 * Receives BC 3000 blood-count frames from the serial port and writes their values into the exams
 * of the matching requisition, and also marks exams when a request is sent. dataChanged takes the
 * text that getPortaCOM().removeInputString returns for the Ctrl-Z delimiter and passes it to
 * parse only when it begins with STX. parse drops the STX and lets SampleData cut fixed-width
 * fields. It splits the tube code into filCodigo, reqCodigo and recCodigo, stores each value with
 * a decimal comma and updates every exam of the requisition. Both parse and enviarRequisicao call
 * Conexao.arquivaSQL after all updates succeed and Conexao.anulaSQL on any exception. The
 * configuration's gravarRack flag decides whether the frame ID is the tube code itself or a rack
 * code mapped back through getRequisicaoRack.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc3000;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listener do equipamento BC 3000.
 * Essa classe trata tanto o envio de requisicao quanto o recebimento
 * dos dados
 * 
 */
public class InterfaceListener extends AbstractInterfaceamentoListener
{
        /**
         * Passed to getIntCodigo together with the three tube codes when parse looks up intCodigo.
         */
        private static final String CODIGO_ALTERNATIVO = "HEMOG";
        /**
         * Holds the equipment's XML configuration variables; its getGravarRack flag switches both
         * request sending and result parsing between rack-code mode and plain tube-code mode.
         */
        private InterfaceConfiguracao configuracao;


        /**
         * Loads the XML variables of the equipment at index 0 of Variaveis.equipamentos into
         * configuracao, which every later call reads for the gravarRack flag.
         */
        public InterfaceListener()
        {
                super();
                configuracao = new InterfaceConfiguracao();

                ConfiguracaoSerial configuracaoSerial = Variaveis.equipamentos.get(0);
                configuracao = new InterfaceConfiguracao();
                configuracao.setXmlVariaveis(configuracaoSerial.getVariaveisConfiguracao());
        }


        /**
         * Envia requisicao
         */
        @Override
        public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
                        String rackposition, String prioridade, String fil_codigo, String int_codigo,
                        String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao)
        {
                // One statement is shared by all exam updates in the loop, so they form one batch
                // that arquivaSQL keeps together or anulaSQL undoes.
                Statement st = Conexao.getStatement();
                try
                {
                        // With gravarRack on, any rackposition passed in is replaced. The new
                        // value is fil_codigo passed through Funcoes.preencheZero with the tube
                        // branch width, followed by req_codigo parsed as a long and passed through
                        // preencheZero with width 8. A non-numeric req_codigo throws
                        // NumberFormatException into the catch. With gravarRack off, null is
                        // passed on instead.
                        if (configuracao.getGravarRack())
                        {
                                rackposition = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
                                rackposition += Funcoes.preencheZero(Long.parseLong(req_codigo), 8);
                        }
                        else
                                rackposition = null;
                        // exames is split on single spaces, so two spaces in a row yield an empty
                        // code that is updated like any other. The last argument is 1 when acao
                        // equals "N" and 3 for any other action.
                        for (String exame : exames.split(" "))
                                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo,
                                                rackposition, acao.equals("N") ? 1 : 3);
                        // Reached only after every exam update succeeded, so the whole batch is
                        // archived before the table refresh and the success notice.
                        Conexao.arquivaSQL();
                        fireAtualizarTabela();
                        fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
                        // The caller gets a status text on success; the null at the end of the
                        // method is returned only after the catch.
                        return "Enviando requisição de " + pac_nome;
                }
                catch (Exception ex)
                {
                        // Any failure, including a null exames or acao, rolls back the exams already
                        // updated, is shown to the user and the method returns null.
                        try
                        {
                                Conexao.anulaSQL();
                        }
                        catch (SQLException e)
                        {

                        }
                        ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
                }
                finally
                {
                        // Runs on both paths, so the shared statement is released even after a
                        // rollback.
                        Conexao.fecharStatement(st);
                }
                return null;
        }


        /**
         * Fim de msg
         */
        public String getMsgEnd()
        {
                // Returns the single character 0x1A that closes each frame; dataChanged passes it
                // to the port as the delimiter.
                return new Character((char) 0x1A).toString(); // Ctrl-Z
        }


        /**
         * Inicio de msg
         */
        public String getMsgStart()
        {
                // Every accepted frame must begin with this STX character; both dataChanged and
                // parse check it, and parse drops it before the fields are read.
                return new Character((char) 0x02).toString(); // STX
        }


        /**
         * Executado quando um caracter é recebido do equipamento, útil em
         * testes de Handshake (ACK/NACK). Mantenha vazio se não necessário
         * 
         * @param c
         *                Caracter recebido
         */
        public void handShakeCharReceived(char c)
        {
        }


        /**
         * Executado quando o equipamento recebe alteracoes da PortaCOM. Eh
         * montada uma string com os dados e enviada para parse
         */
        public void dataChanged()
        {
                // A null result, or text that does not start with STX, is dropped without notice,
                // and the text that parse returns is not used here.
                String data = getPortaCOM().removeInputString(this.getMsgEnd());
                if (data != null && data.startsWith(getMsgStart()))
                        parse(data);
        }


        /**
         * Synchronized, so frames from the port and from teste are never parsed at once on this
         * listener. It returns null when the frame is skipped or stored, a warning text when no
         * intCodigo is found, and an error text after any exception.
         */
        public synchronized String parse(String message)
        {

                // Both statements are handed to atualizarDadosExame for each exam and closed
                // together in finally.
                Statement st = Conexao.getStatement();
                Statement st2 = Conexao.getStatement();
                try
                {
                        if (!message.startsWith(this.getMsgStart()))
                                return null;
                        // Removendo STX
                        message = message.substring(1);
                        // After the STX is removed, the frame must hold at least 100 characters
                        // (11 skipped plus 89 read). A shorter one makes SampleData throw
                        // StringIndexOutOfBoundsException, which ends in the rollback and the
                        // error return.
                        SampleData sampleData = new SampleData(message);
                        // The expected tube code length is the sum of the three configured digit
                        // counts, e.g. 2 + 6 + 2 = 10.
                        int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
                                        + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
                        // Lendo o ID da tubo
                        String tuboId = "";
                        // In rack mode the 10-character frame ID is a rack code that
                        // getRequisicaoRack turns into a tube code; otherwise the ID is taken as
                        // the tube code directly.
                        if (configuracao.getGravarRack())
                        {
                                String rack = sampleData.getId();
                                tuboId = getRequisicaoRack(rack);
                        }
                        else
                                tuboId = sampleData.getId();

                        // Checando o ID do tubo
                        if (tuboId == null || tuboId.length() != digitosCodigoTubo || !Funcoes.isNumeric(tuboId))
                                return null;

                        // The tube code is split by position. With widths 2, 6 and 2, "0100001203"
                        // gives filCodigo "01", reqCodigo "000012" and recCodigo "03".
                        String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                        String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                        // recCodigo must be taken before reqCodigo is cut on the next line, since
                        // it is the tail of the uncut remainder.
                        String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                        reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                        // Vamos montar um mapa com os resultados, que ja
                        // foram separados conforme sua posicao na classe SampleData
                        String intCodigo = this.getIntCodigo(filCodigo, reqCodigo, recCodigo, CODIGO_ALTERNATIVO);
                        // Without an intCodigo nothing is written, and control falls through to
                        // the warning below.
                        if (intCodigo != null)
                        {
                                Map<String, Object> dados = new HashMap<String, Object>();
                                // Every value is stored as text with its decimal point turned into
                                // a comma, e.g. a WBC of "012.3" is stored as "012,3". The same
                                // map goes to every exam of the requisition.
                                dados.put("leucocitos", sampleData.getWbc().replace('.', ','));

                                // Parte Linfocitos
                                dados.put("linfocitos_tipicos_contagem", this.formataValor(sampleData.getLymphNum()));

                                // Parte Monocitos
                                dados.put("monocitos_contagem", this.formataValor(sampleData.getMidNum()));

                                // Parte Granulocitos
                                dados.put("granulocitos_contagem", this.formataValor(sampleData.getGranNum()));

                                dados.put("linfocitos_tipicos_percentual", this.formataValor(sampleData.getLymphPer()));

                                dados.put("monocitos_percentual", this.formataValor(sampleData.getMidPer()));

                                dados.put("granulocitos_percentual", this.formataValor(sampleData.getGranPer()));

                                dados.put("hemacias", this.formataValor(sampleData.getRbc()));

                                dados.put("hgb", this.formataValor(sampleData.getHgb()));

                                dados.put("chcm", this.formataValor(sampleData.getMchc()));

                                dados.put("vcm", this.formataValor(sampleData.getMcv()));

                                dados.put("hcm", this.formataValor(sampleData.getMch()));

                                dados.put("rdw_cv", this.formataValor(sampleData.getRdwCvPer()));

                                dados.put("hct", this.formataValor(sampleData.getHctPer()));

                                // Parte Plaquetas
                                dados.put("plaquetas", this.formataValor(sampleData.getPlt()));

                                // Parte Plaquetas
                                dados.put("vpm", this.formataValor(sampleData.getMpv()));

                                // Parte Plaquetas
                                dados.put("pdw", this.formataValor(sampleData.getPdw()));

                                // Parte Plaquetas
                                dados.put("pct", this.formataValor(sampleData.getPctPer()));

                                dados.put("rdw_sd", this.formataValor(sampleData.getRdwSd()));

                                // Atualizando os resultados de cada exame da requisicao
                                List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
                                for (BDExame exame : exames)
                                {
                                        this.atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getExame(),
                                                        exame.getMaterial(), intCodigo, dados);
                                }
                                // Archived only after all exams were updated, so a failure in any
                                // one of them leaves the whole frame to anulaSQL in the catch.
                                Conexao.arquivaSQL();
                                this.fireAtualizarTabela();
                                return null;
                        }
                        // Listeners are notified through fireExcecaoEncontrada, and the same text
                        // is returned to the caller.
                        fireExcecaoEncontrada("Não foi possível encontrar a interface. Verifique configuração do exame.");
                        return "Não foi possível encontrar a interface. Verifique configuração do exame.";
                }
                catch (Exception ex)
                {
                        try
                        {
                                // Any failure from field extraction to storing discards the
                                // partial updates; an SQLException from the rollback itself is
                                // swallowed so that the original error is still shown.
                                Conexao.anulaSQL();
                        }
                        catch (SQLException e)
                        {

                        }
                        // Only ex.getMessage() is shown here, whereas enviarRequisicao also shows
                        // ex.toString().
                        ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                }
                finally
                {
                        // Both statements are closed on every path, including the early null
                        // returns inside the try.
                        Conexao.fecharStatement(st, st2);
                }
                // Reached only after an exception, since every path through the try returns.
                return "Erro ao receber dados do equipamento";
        }


        /**
         * Replaces each '.' with ',' and passes null through unchanged, e.g. "4.52" becomes
         * "4,52".
         */
        private String formataValor(String valor)
        {
                return valor != null ? valor.replace('.', ',') : null;
        }


        /**
         * Has no body, so this event has no effect on this listener.
         */
        @Override
        public void fcTimedOut(EventObject e) throws Exception
        {

        }


        /**
         * Feeds a fixed sample frame through parse as if it came from the port. The frame begins
         * with STX, carries no Ctrl-Z and is passed through equipamento.arruma first, so it goes
         * through the same lookup and storage as a real frame.
         */
        @Override
        public void teste()
        {
                StringBuilder bui = new StringBuilder();
                bui.append(String.valueOf((char) 0x02));
                bui.append("AAAI10P1900010702130100425201815050068002400060038353");
                bui.append("08356464213203240634020515840702471001602470347000000000000000001100100500842550");
                bui.append("26133014236000000000000000000000000000000000000000000000000000000000301102304307");
                bui.append("11061391742062272452552492362232041881751581431311191111050950880820770730720690");
                bui.append("66065062059055053049044042040039038038038039038035035033034033030029029029029029");
                bui.append("02702702702502502502402502402402302302302402402302302202302302302202202402302302");
                bui.append("30240240250240220240240240240240230240250250260260270270270270290290280290300320");
                bui.append("32034034035038038039039039040042043043044045048050052051054054058059062064065066");
                bui.append("06707006806906806907007207307407807707907907907907907907708108308308308008007807");
                bui.append("80760720700700700690680680670660660640650660660640630630630630620590560550550530");
                bui.append("50047044043043041038037036035034034033031031029028027027025024022021020019017016");
                bui.append("01501401501301301201201201101101001100900900800600600600500400500500500500500000");
                bui.append("00000000000000000000000000000000000000000000000000000000000000000000000010020030");
                bui.append("05007010014020026033043055068084100118138159178194210226239249254255253251246237");
                bui.append("22621319918717316014713512411310509709208407907407006606306105605505205004804504");
                bui.append("20400380350340320300280260240230220200180170160150140120110100100090090080080070");
                bui.append("07007007006006006006006006005005005005004004004003003003003003003003003003003002");
                bui.append("00200200200200200200200100100100100100100100100100100100100100100100100100100100");
                bui.append("10010010000000000000000000000000000000000000000000000000000000000000000000000000");
                bui.append("00000000000000000000000000000000000000000000000000000000000000000000000000000000");
                bui.append("00000000000000000000000000000000000000000000000000000000000000000000000000000000");
                bui.append("00000000000000000000000000000000000000000000000000000000000000000000000000000000");
                bui.append("01001001002004005006008011015019022026030035040045050055061067074081088096103110");
                bui.append("11712413113914515215916617217918519119720421021622122723323924224624825025225425");
                bui.append("32532532532542552542542532522502492472452442442432422412412402402382362342332292");
                bui.append("26222218214210206202197193188184179174170166163160158156154153152151150149147146");
                bui.append("14414214114013813613513413213112812612312111911811411110810510109709309008808708");
                bui.append("60850840840830820800780770760750750760780800820830850850850840840820810800790780");
                bui.append("78077077076075074073071070069068067066065064062061060059058057056056055054053052");
                bui.append("05105004904804804804804905005105205405505605605605605605505505605705805906006206");
                bui.append("20620620630630630640660680710730760790820850880900920930940940950950950950950950");
                bui.append("95095095095");

                // Chamando a funcao para arrumar a string
                parse(equipamento.arruma(bui.toString()));
        }
        /**
         * Classe que separa os dados de uma amostra recebida do equipamento
         */
        private class SampleData
        {
                /**
                 * The 10-character ID read right after the skipped prefix; parse treats it as a
                 * rack code or a tube code depending on gravarRack.
                 */
                private String id;
                /**
                 * Each value field is built from digits of the frame with a decimal point inserted
                 * at a fixed place. mchc and plt have no point, and pctPer gets a "0." prefix.
                 */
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


                /**
                 * Le os campos da mensagem pelas suas posicoes fixas
                 */
                public SampleData(String data) throws ParseException
                {
                        // Eh necessario pular algums bytes
                        data = data.substring(11);
                        // Offsets count from after the 11 skipped characters, and the 13
                        // characters between the ID and WBC (offsets 10 to 22) are not read.
                        this.id = data.substring(0, 10);
                        // Three integer digits and one decimal: the digits "0123" give "012.3".
                        // The three counts below follow the same 3+1 layout.
                        this.wbc = data.substring(23, 26) + "." + data.substring(26, 27);
                        this.lymphNum = data.substring(27, 30) + "." + data.substring(30, 31);
                        this.midNum = data.substring(31, 34) + "." + data.substring(34, 35);
                        this.granNum = data.substring(35, 38) + "." + data.substring(38, 39);
                        // The three percentages use two integer digits and one decimal, e.g. "452"
                        // gives "45.2".
                        this.lymphPer = data.substring(39, 41) + "." + data.substring(41, 42);
                        this.midPer = data.substring(42, 44) + "." + data.substring(44, 45);
                        this.granPer = data.substring(45, 47) + "." + data.substring(47, 48);
                        // rbc puts the point after the first digit, giving two decimals: "452"
                        // becomes "4.52".
                        this.rbc = data.substring(48, 49) + "." + data.substring(49, 51);
                        this.hgb = data.substring(51, 53) + "." + data.substring(53, 54);
                        // mchc and plt are kept as four raw digits with no decimal point.
                        this.mchc = data.substring(54, 58);
                        this.mcv = data.substring(58, 61) + "." + data.substring(61, 62);
                        this.mch = data.substring(62, 65) + "." + data.substring(65, 66);
                        this.rdwCvPer = data.substring(66, 68) + "." + data.substring(68, 69);
                        this.hctPer = data.substring(69, 71) + "." + data.substring(71, 72);
                        this.plt = data.substring(72, 76);
                        this.mpv = data.substring(76, 78) + "." + data.substring(78, 79);
                        this.pdw = data.substring(79, 81) + "." + data.substring(81, 82);
                        // pctPer reads three digits as a fraction, so "215" becomes "0.215".
                        this.pctPer = "0." + data.substring(82, 85);
                        // rdwSd comes from the last characters read, offsets 85 to 88, which fixes
                        // the minimum length of 89 after the prefix.
                        this.rdwSd = data.substring(85, 88) + "." + data.substring(88, 89);
                }


                public String getId()
                {
                        return this.id;
                }


                public String getWbc()
                {
                        return this.wbc;
                }


                public String getLymphNum()
                {
                        return this.lymphNum;
                }


                public String getMidNum()
                {
                        return this.midNum;
                }


                public String getGranNum()
                {
                        return this.granNum;
                }


                public String getLymphPer()
                {
                        return this.lymphPer;
                }


                public String getMidPer()
                {
                        return this.midPer;
                }


                public String getGranPer()
                {
                        return this.granPer;
                }


                public String getRbc()
                {
                        return this.rbc;
                }


                public String getHgb()
                {
                        return this.hgb;
                }


                public String getMchc()
                {
                        return this.mchc;
                }


                public String getMcv()
                {
                        return this.mcv;
                }


                public String getMch()
                {
                        return this.mch;
                }


                public String getRdwCvPer()
                {
                        return this.rdwCvPer;
                }


                public String getHctPer()
                {
                        return this.hctPer;
                }


                public String getPlt()
                {
                        return this.plt;
                }


                public String getMpv()
                {
                        return this.mpv;
                }


                public String getPdw()
                {
                        return this.pdw;
                }


                public String getPctPer()
                {
                        return this.pctPer;
                }


                public String getRdwSd()
                {
                        return this.rdwSd;
                }
        }
}

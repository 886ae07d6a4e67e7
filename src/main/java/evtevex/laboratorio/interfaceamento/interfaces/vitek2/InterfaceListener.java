package evtevex.laboratorio.interfaceamento.interfaces.vitek2;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

public class InterfaceListener extends InterfaceASTMListener {
    public final String PATIENT_ID = "pd";
    public final String PATIENT_NAME = "pn";
    public final String PATIENT_BIRTHDATE = "pb";
    public final String PATIENT_SEX = "ps";
    public final String SIMPLE_ID = "ci";
    public final String MESSAGE_TYPE = "mt";
    public final String RESULT = "rsl";
    public final String REQUEST = "rsl";
    public final String SHORT_ASSAY_NAME = "rt";
    public final String TEST_COMPLETION_TIME = "tt";
    public final String TEST_COMPLETION_DATE = "td";
    public final String QUALITATIVE_RESULT = "ql";
    public final String QUANTITATIVE_RESULT = "qn";
    public final String SAMPLE_ORIGIN = "so";
    public final String SPECIMEN_SEPARATOR = "si";
    public final String MESSAGE_TERMINATOR = "zz";
    public String alternativoExame = "";

    public RecordParser record;
    boolean exr_codigoapoiado = false;

    public InterfaceListener() {
        Statement st = Conexao.getStatement();
        this.exr_codigoapoiado = DBUtil.campoExiste(st, "examerequisicao", "exr_codigoapoiado");
        this.record = new RecordParser();
        this.record.setInterfaceASTMListener(this);
        this.record.setPossuiCodigoApoiado(exr_codigoapoiado);
        super.setASTMRecordParser(record);
        this.INSTRUMENT_NAME = "A" + "cc" + "ess";
    }

    public String getAlternativoExame() {
        return alternativoExame;
    }

    public void setAlternativoExame(String alternativoExame) {
        this.alternativoExame = alternativoExame;
    }

    @Override
    public String enviarRequisicao(String pac_nome,
                                   String pac_sexo,
                                   String pac_idade,
                                   String data,
                                   String hora,
                                   String rackposition,
                                   String prioridade,
                                   String fil_codigo,
                                   String int_codigo,
                                   String req_codigo,
                                   String mco_codigo,
                                   String rec_codigo,
                                   String pac_exames,
                                   String acao,
                                   HashMap<String, String> mapaParametros) {
        Statement st = Conexao.getStatement();
        String retorno = "";
        try {
            for (String exame : pac_exames.split(" ")) {
                retorno = enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, exame, acao, "");
                if (retorno.startsWith("Erro ao enviar exames")) {
                    return retorno;
                }
                handShakeCharReceived('\u0006');
                handShakeCharReceived('\u0006');
                handShakeCharReceived('\u0006');
            }
            Conexao.arquivaSQL();
            fireAtualizarTabela();
            this.equipamento.atualizarTabela();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (SQLException e1) {
                // ignorar
            }
        } finally {
            Conexao.fecharStatement(st);
        }
        return retorno;
    }

    @Override
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX();
    }

    private String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade,
                                    String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao, String codigoApoiado) {
        try {
            if (this.tx_list == null) {
                this.tx_list = new MemoryList<String>();
            }
            if (this.rx_list == null) {
                this.rx_list = new MemoryList<String>();
            }
            this.tx_list.clear();
            this.rx_list.clear();
            this.fil_codigo = fil_codigo;
            this.int_codigo = int_codigo;
            this.req_codigo = req_codigo;
            this.pac_nome = pac_nome;
            this.pac_sexo = pac_sexo;
            req_idade = pac_idade;
            req_data = data;
            req_hora = hora;
            this.mco_codigo = mco_codigo;
            this.rec_codigo = rec_codigo;
            this.pac_exames = pac_exames;
            this.exames = pac_exames.split(" ", 0);
            this.ultima_acao = acao;

            Statement st = Conexao.getStatement();

            String short_name = StringUtil.removerAcentos(pac_nome);
            if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
                short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
            }
            fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(req_codigo.substring(ParametrosGerais.getDigitosTuboFilial()), ParametrosGerais.getDigitosTuboRequisicao());
            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);

            // preenche o código dos tubos (usa o código apoiado quando informado)
            if (!Funcoes.textoVazio(codigoApoiado)) {
                codigo.setLength(0);
                codigo.append(codigoApoiado);
            } else {
                rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
                codigo.append(rec_codigo);
            }

            // pega os exames separadamente
            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(this.exames, mco_codigo);

            // pega o código do exame do equipamento
            BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);

            // desmembra em exames atômicos
            exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);

            // pega os alternativos
            ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);

            // retira duplicados
            alternativos = ExamesUtil.removeDuplicados(alternativos);
            Conexao.fecharStatement(st);

            String nome = short_name;
            String sobrenome = null;

            this.tx_list.add(getHeaderRecord(REQUEST, "", short_name, data, pac_sexo, codigo.toString(), alternativos[0].getString()));

            this.setAlternativoExame(alternativos[0].getString());
            // se não couber tudo
            if (this.tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            } else {
                this.tx_list.resetUltimoLido();

                // Habilita TX para envio do registro
                this.setTX(TIME_TX);
                this.tx_counter = 0;
                this.getPortaCOM().write(String.valueOf('\u0005'));

                return "Enviando requisição de " + pac_nome;
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
            return "Erro ao enviar exames: " + e.toString();
        }
    }

    @Override
    public String getErroTraduzido(String erro) {
        return "";
    }

    @Override
    public String parse(String message) {
        try {
            String checksum = null;
            String checksumCalculation = "";
            String termination = null;

            int stx_index = message.indexOf(getMsgStart());
            if (stx_index < 0 || message.length() <= 5) {
                return "Erro no bloco enviado pelo equipamento";
            }
            if (stx_index > 0) {
                message = message.substring(stx_index);
            } else if (stx_index < 0) {
                return "Erro no bloco enviado pelo equipamento";
            }

            //Extrai string do checksum e fim do bloco
            checksumCalculation = calculaCheckSum(message);
            message = message.substring(1, message.length());
            checksum = message.substring(message.length() - 4);
            termination = message.substring(message.length() - 3, message.length() - 2);

            //Extrai string do registro
            message = message.substring(0, message.length() - 2);
            if (checkCRC(message, checksum)) {
                // se for do meio inserir antes do anterior
                if (this.middleFrame && !this.rx_list.isEmpty() && this.rx_list.getUltimoInserido() < this.rx_list.size()) {
                    message = this.rx_list.get(this.rx_list.getUltimoInserido()) + message;
                    this.rx_list.remove(this.rx_list.getUltimoInserido());
                }
                this.middleFrame = false;
                this.rx_list.add(message);
                if (termination.equalsIgnoreCase(getMiddleFrameEnd())) // Se último bloco for do meio
                {
                    this.middleFrame = true;
                    return "";
                } else {
                    // retirar os anteriores que vieram do meio com mesmo conteúdo
                    this.rx_list = (MemoryList<String>) ListUtil.removeItemIgual(this.rx_list);
                    while (!this.rx_list.isEmpty()) {
                        String frame = this.rx_list.remove(0);
                        this.record.recordFound(frame);
                    }
                    Conexao.arquivaSQL();

                    RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
                    this.equipamento.atualizarTabela();
                    return "";
                }
            } else {
                this.rx_list.clear();
                return "Erro ao receber bloco de dados: CRC incompat?vel!";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse");
            this.rx_list.clear();
            this.interromperTimer();
            this.setIdle();

            try {
                Conexao.anulaSQL();
                return "Erro ao analisar dados recebidos do equipamento.";
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: exceção SQL em parse");
                return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
            }
        }
    }

    private String calculaCheckSum(String message) {
        message = message.substring(1, message.length() - 4);
        char[] sentenceArr = message.toCharArray();
        int asciiValue = 0;
        String resultadoSomaBinario = "";
        for (int i = 2; i < sentenceArr.length; i++) {
            if (sentenceArr[i] != '|') {
                // Converto o caractere para binário
                String b1 = Integer.toBinaryString(sentenceArr[i]);

                // faço a soma binária de toda a sequencia
                resultadoSomaBinario = addBinary(resultadoSomaBinario, b1);
            }
        }

        // mantém apenas os 8 bits menos significativos do resultado
        // e converto o resultado para decimal
        int decimal = Integer.parseInt(resultadoSomaBinario, 2) & 0xFF;

        // converto o valor decimal para hex
        String hexStr = Integer.toString(decimal, 16);

        return hexStr;
    }

    // Retorna a soma de dois números binários
    private String addBinary(String b1, String b2) {
        String result = "";
        int s = 0;          // s é a soma
        int i = b1.length() - 1, j = b2.length() - 1;
        while (i >= 0 || j >= 0 || s == 1) {
            s += ((i >= 0) ? b1.charAt(i) - '0' : 0);
            s += ((j >= 0) ? b2.charAt(j) - '0' : 0);
            // anexa o resultado da "divisão" em binário
            result = (char) (s % 2 + '0') + result;
            // soma 1 se "a mensagem for dividida"
            s /= 2;
            i--;
            j--;
        }
        return result;
    }

    private String getHeaderRecord(String request, String pacienteID, String pacienteNome, String pacienteData, String pacienteSexo, String codigo, String alternativo) throws Exception {
        StringBuilder record = new StringBuilder();
        record.append('\u0002').append('\r').append('\n');

        //campo mt
        record.append(MESSAGE_TYPE).append(request);
        record.append("|");
        //campo pd
        record.append(PATIENT_ID).append(pacienteID);
        record.append("|");
        //campo pn
        record.append(PATIENT_NAME).append(pacienteNome);
        record.append("|");
        //campo pb
        record.append(PATIENT_BIRTHDATE).append(pacienteData);
        record.append("|");
        //campo ps sexo
        record.append(PATIENT_SEX).append(pacienteSexo);
        record.append("|");
        //campo de so quando se tratar da amostra continua vazio
        record.append(SAMPLE_ORIGIN);
        record.append("|");
        //campo de si quando se trata di contenior se torna vazio e nao existe
        record.append(SPECIMEN_SEPARATOR);
        record.append("|");
        //campo de ci
        record.append(SIMPLE_ID).append(codigo);
        record.append("|");
        //campo alternativo de rt
        record.append(SHORT_ASSAY_NAME).append(alternativo);
        record.append("|");
        //campo de zz
        record.append(MESSAGE_TERMINATOR).append('\r').append('\n');

        //finaliza registro de dados para o equipamento
        record.append(AbstractInterfaceamento.sGS);
        record.append(calculaCheckSum(record.toString())).append('\r').append('\n');
        return record.toString();
    }

    @Override
    public MemoryList<String> makeFrames(MemoryList<String> raw_list) throws Exception {
        try {
            MemoryList<String> new_list = new MemoryList<String>();
            String temp = "";

            this.frame_num = 0;

            if (raw_list == null) {
                return null;
            }
            while (!raw_list.isEmpty() && raw_list.size() > 0) {
                // separa todos os blocos para salvar em Lista de Blocos
                String[] slices = StringUtil.dividir(raw_list.remove(0), 80);
                for (int j = 0; j < slices.length; j++) {
                    temp = new StringBuilder().append(slices[j]).append(String.valueOf('\u001d')).toString();
                    temp = new StringBuilder(temp).append(Checksum.getChecksumMod256(temp)).toString();
                    temp = new StringBuilder(getMsgStart()).append(temp).append(getMsgEnd()).toString();
                    new_list.add(temp);
                }
            }
            return new_list;
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Erro ao recuperar lista de frames (size:" + raw_list.size() + ")");
            return null;
        }
    }

    private int binaryToInt(String binary) {
        int exp = binary.length();
        int result = 0;
        while (exp > 0) {
            if (binary.charAt(binary.length() - exp) != '0') {
                result += Math.pow(2, exp - 1);
            }
            exp--;
        }

        return result;
    }

    public String arruma(String message) {
        String command = message, newCommand = "";
        char[] chars;
        String c = "";
        int i = 0;
        if (command == null || command.trim().isEmpty()) {
            return newCommand;
        }

        chars = command.toCharArray();
        for (i = 0; i < chars.length; i++) {
            if (chars[i] == '[' && i + 1 < chars.length && chars[i + 1] != '[' && command.indexOf(']', i) > i) {
                c = c + chars[i];
                i++;
                while (chars[i] != ']') {
                    c = c + chars[i];
                    i++;
                }
                c = c + chars[i];
                newCommand = newCommand + parseStringToConstant(c);
                c = "";
            } else {
                newCommand = newCommand + chars[i];
            }
        }
        return newCommand;
    }

    public String parseStringToConstant(String command) {
        if (command.equalsIgnoreCase(AbstractInterfaceamento.sNUL)) {
            return String.valueOf('\0');
        } else if (command.equalsIgnoreCase(AbstractInterfaceamento.sSOH)) {
            return String.valueOf('\u0001');
        } else if (command.equalsIgnoreCase(AbstractInterfaceamento.sSTX)) {
            return String.valueOf('\u0002');
        } else if (command.equalsIgnoreCase(AbstractInterfaceamento.sETX)) {
            return String.valueOf('\u0003');
        } else if (command.equalsIgnoreCase(AbstractInterfaceamento.sEOT)) {
            return String.valueOf('\u0004');
        } else if (command.equalsIgnoreCase(AbstractInterfaceamento.sENQ)) {
            return String.valueOf('\u0005');
        } else if (command.equalsIgnoreCase(AbstractInterfaceamento.sACK)) {
            return String.valueOf('\u0006');
        } else if (command.equalsIgnoreCase(AbstractInterfaceamento.sLF)) {
            return String.valueOf('\n');
        } else if (command.equalsIgnoreCase(AbstractInterfaceamento.sSB)) {
            return String.valueOf('\u000b');
        } else if (command.equalsIgnoreCase(AbstractInterfaceamento.sCR)) {
            return String.valueOf('\r');
        } else if (command.equalsIgnoreCase(AbstractInterfaceamento.sDLE)) {
            return String.valueOf('\u0010');
        } else if (command.equalsIgnoreCase(AbstractInterfaceamento.sDC1)) {
            return String.valueOf('\u0011');
        } else if (command.equalsIgnoreCase(AbstractInterfaceamento.sNAK)) {
            return String.valueOf('\u0015');
        } else if (command.equalsIgnoreCase(AbstractInterfaceamento.sSYN)) {
            return String.valueOf('\u0016');
        } else if (command.equalsIgnoreCase(AbstractInterfaceamento.sETB)) {
            return String.valueOf('\u0017');
        } else if (command.equalsIgnoreCase(AbstractInterfaceamento.sCAN)) {
            return String.valueOf('\u0018');
        } else if (command.equalsIgnoreCase(AbstractInterfaceamento.sEB)) {
            return String.valueOf('\u001c');
        } else if (command.equalsIgnoreCase(AbstractInterfaceamento.sSP)) {
            return String.valueOf(' ');
        } else if (command.equalsIgnoreCase(AbstractInterfaceamento.sDEL)) {
            return String.valueOf('\u007f');
        } else if (command.equalsIgnoreCase(AbstractInterfaceamento.sLINE)) {
            return String.valueOf(LINE);
        } else if (command.equalsIgnoreCase(AbstractInterfaceamento.sFD)) {
            return String.valueOf('\u00fd');
        } else if (command.equalsIgnoreCase(AbstractInterfaceamento.sGS)) {
            return String.valueOf('\u001d');
        } else if (command.equalsIgnoreCase(AbstractInterfaceamento.sRS)) {
            return String.valueOf('\u001e');
        }
        return command;
    }

    //testes
    @Override
    public void teste() {
        recebeResultado();
    }

    private void recebeResultado() {
        StringBuilder buf = new StringBuilder();
        String req = "010007533109";
        buf.append("[STX][CR][LF]");
        buf.append("[RS]mtrsl|iiV2|is0000128270AC|itSU|pi16227|pv16227|pnPACIENTE TESTE UM|pp57974[CR][LF]");
        buf.append("[RS]6.0|p5579746.0|w116227|si|ci");
        buf.append(req);
        buf.append("|c014945|ctCultura Automatizada|cnCultura Autom[CR][LF]");
        buf.append("[RS]atizada|ta|rtAST-N239|rr3148169|t11|o1esccol|o2Escherichia coli|afBETA-LACTÂMICO[CR][LF]");
        buf.append("[RS]S|apSELVAGEM|afAMINOGLICOSÍDEOS|apSELVAGEM|afTETRACICLINAS|apRESISTENTE|apSELVAG[CR][LF]");
        buf.append("[RS]EM|afQUINOLONAS|apPARCIALMENTE RESISTENTE|apSELVAGEM|afPOLIPEPTÍDEOS|apSELVAGEM|[CR][LF]");
        buf.append("[RS]ra|a1esbl|a2BLSE|a3Neg|a4-|an-|ra|a1am|a2Ampicilina|a3[=2]|a4S|anS|ra|a1ams|a2Ampicilina/sulbactam|a3[=2]|a4S|anS|[CR][LF]");
        buf.append("[RS]ra|a1tzp|a2Piperacilina/Tazobactam|a3[=4]|a4S|anS|[CR][LF]");
        buf.append("[RS]ra|a1rox|a2Cefuroxima|a34|a4S|anS|ra|a1fox|a2Cefoxitina|a3[=4]|a4S|anS|ra|a1taz|a2Ceftazidima|a3[=1]|a4S|anS|[CR][LF]");
        buf.append("[RS]ra|a1ctr|a2Ceftriaxona|a3[=1]|a4S|anS|ra|a1fep|a2Cefepima|a3[=1]|a4S|anS|[CR][LF]");
        buf.append("[RS]ra|a1etp|a2Ertapenem|a3[=0,5]|a4S|anS|ra|a1imi|a2Imipenem|a3[=0,25]|a4S|anS|[CR][LF]");
        buf.append("[RS]ra|a1mem|a2Meropenem|a3[=0,25]|a4S|anS|ra|a1an|a2Amicacina|a3[=2]|a4S|anS|ra|a1gm|a2Gentamicina|a3[=1]|a4S|anS|[CR][LF]");
        buf.append("[RS]ra|a1cip|a2Ciprofloxacina|a3[=0,25]|a4S|[CR][LF]");
        buf.append("[RS]anS|ra|a1tgc|a2Tigeciclina|a3[=0,5]|a4S|anS|ra|a1cs|a2Colistina|a3[=0,5|a4S|anS|z[CR][LF]");
        buf.append("[RS]z|[CR][LF]");
        buf.append("[GS]f8[CR][LF]");

        parse(arruma(buf.toString()));
    }

    private void recebeQuery() {
        String req = "010007531504";
        StringBuilder buf = new StringBuilder();
        buf.append("[STX][CR][LF]");
        buf.append("[RS]mtrsl|iiV2|is0000128270AC|itID|pi16342|pv16342|pnRN DE PACIENTE TESTE DOIS|pp5[CR][LF]");
        buf.append("[RS]79839.0|p5579839.0|w116342|si|ci");
        buf.append(req);
        buf.append("|c014969|ctCultura Automatizada|cnCultura A[CR][LF]");
        buf.append("[RS]utomatizada|ta|rtGN|rr3154186|t11|o1kleoxy|o2Klebsiella oxytoca|o367057346771640[CR][LF]");
        buf.append("[RS]10|o999|zz|[CR][LF]");
        buf.append("[GS]fa[CR][LF]");
        parse(arruma(buf.toString()));
    }
}

package evtevex.laboratorio.interfaceamento.interfaces.t660;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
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
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

public class InterfaceListener extends AbstractInterfaceamentoListener {
    public static final int EQUIP_TIMEOUT = 5000;

    String int_codigo;
    String fil_codigo;
    String req_codigo;
    String mco_codigo;
    String rec_codigo;
    String pac_nome;
    String pac_exames;
    String pac_sexo;
    String req_idade;
    String req_data;
    String req_hora;
    String acao;

    String frame;

    public InterfaceListener () {
        super();
        int_codigo = "";
    }

    @Override
    public String enviarRequisicao (final String pac_nome_, final String pac_sexo_,
                                    final String pac_idade_, final String data_, final String hora_,
                                    final String rackposition_, final String prioridade_,
                                    final String fil_codigo_, final String int_codigo_,
                                    final String req_codigo_, final String mco_codigo_,
                                    final String rec_codigo_, final String exames_, final String acao_) {
        fil_codigo = fil_codigo_;
        req_codigo = req_codigo_;
        pac_nome = pac_nome_;
        pac_sexo = pac_sexo_;
        req_idade = pac_idade_;
        req_data = data_;
        req_hora = hora_;
        mco_codigo = mco_codigo_;
        rec_codigo = rec_codigo_;
        pac_exames = exames_;
        int_codigo = int_codigo_;
        acao = acao_;
        try {
            // ATUALIZA SITUACAO DE TUBO
            encerrarTransmissao();
            return "Enviando requisição de " + pac_nome_;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    @Override
    public void fcTimedOut (final EventObject e) throws Exception {
        try {
            if (isTX()) {
                abortarTransmissao();
            } else if (isRX()) {
                if (frame != null) {
                    abortarRecepcao();
                } else {
                    setIdle();
                }
            } else {
                setIdle();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            limpaDadosRequisicao();
            setIdle();
        }
    }

    @Override
    public String getMsgEnd () {
        return String.valueOf((char) 3);
    }

    @Override
    public String getMsgStart () {
        return String.valueOf((char) 2);
    }

    @Override
    public synchronized String parse (String message) {
        String retorno = null;
        String checksum = null;
        // VERIFICA SE POSSUI CARACTERES DE INICIO E FIM
        if (!message.startsWith(getMsgStart()) || !message.endsWith(getMsgEnd())) {
            return "Erro ao receber o bloco de resultados, caracter inicial ou final não localizado";
        }

        if (message.startsWith(getMsgStart())) {
            message = message.replaceFirst(getMsgStart(), "");
        }
        if (message.endsWith(getMsgEnd())) {
            message = message.replaceFirst(getMsgEnd(), "");
        }

        if (!validaCheckSum(message)) {
            return "";
        }

        // CRIA LISTA DE TOKENS, SEPARADOS PELO CARACTER DE RETORNO DE LINHA
        final ArrayList<String> fields = new ArrayList<String>();
        final StringTokenizer tokenizer = new StringTokenizer(message, new String(new char[] {
                (char) 13, (char) 10
        })); // RETURN LINE

        while (tokenizer.hasMoreElements()) {
            fields.add(tokenizer.nextToken());
        }

        if (fields != null && !fields.isEmpty()) {
            try {
                retorno = parseResults(fields);

                // RETORNO NULO: REQUISICAO OU TUBO NAO LOCALIZADO
                if (retorno == null) {
                    return "";
                } else if (retorno.startsWith("Erro")) {
                    return retorno;
                }
                Conexao.arquivaSQL();
                // ATUALIZA SITUACAO EXAMES
                RefreshTimer.waitAndRefresh(this, 2000);
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(
                        null,
                        "Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage(),
                        ex.getStackTrace());
                try {
                    Conexao.anulaSQL();
                    return "Erro ao inserir resultados recebidos ao banco de dados";
                } catch (SQLException e) {
                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                    return "Erro ao anular os dados recebidos";
                }
            }

            return retorno;
        } else {
            return "Erro ao realizar parse dos dados recebidos";
        }
    }

    private boolean validaCheckSum (final String message) {
        return false;
    }

    @Override
    public void dataChanged () {
        final Runnable run = new Runnable() {

            @Override
            public void run () {
                try {
                    String message = getPortaCOM().removeInputString(getMsgEnd());

                    if (!message.equals("")) {
                        final String retorno = parse(message);
                        if (retorno != null && !retorno.equals("")) {
                            if (retorno.startsWith("Erro")) {
                                fireExcecaoEncontrada(retorno);
                            }
                            fireMensagemEnviada(retorno, 0, 10000);
                        }
                        if (isRX()) {
                            aguardarProximoFrame();
                        }
                    } else {
                        // NADA TENHO NO INPUT, REINICIA RX TIMER
                        if (isRX()) {
                            aguardarProximoFrame();
                        }
                    }
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());

                    fireMensagemEnviada("Erro ao receber dados do equipamento.",
                            1, EQUIP_TIMEOUT);
                    try {
                        Conexao.anulaSQL();
                    } catch (SQLException e) {
                    }
                }
            }
        };
        SwingUtilities.invokeLater(run);
    }

    @Override
    public void handShakeCharReceived (final char c) {
        final Runnable run = new Runnable() {

            @Override
            public void run () {
                try {
                    switch (c) {
                    case '\u0006': // ACK
                        tratarAcknowledge();
                        break;
                    default:
                        caracterNaoEsperado();
                        break;
                    }
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());

                    fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento.",
                            1, EQUIP_TIMEOUT);

                    setIdle();
                }
            }
        };

        SwingUtilities.invokeLater(run);
    }

    public void encerrarTransmissao () throws Exception {
        final Statement st = Conexao.getStatement();
        // ACAO "N" = 1, DEMAIS = 3
        atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo,
                              acao.equals("N") ? 1 : 3);
        Conexao.fecharStatement(st);
        Conexao.arquivaSQL();

        fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome,
                            0, 10000);

        if (acao.equals("N")) {
            firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora,
                                pac_exames);
        }

        // INTERROMPE TIMER
        interromperTimer();

        // LIMPA DADOS DA REQUISICAO ENVIADA
        limpaDadosRequisicao();

        // RECARREGA FILA DE ESPERA
        fireAtualizarTabela(0);

        this.setIdle();
    }

    private void abortarTransmissao () throws Exception {
        limpaDadosRequisicao();
        setPausa(EQUIP_TIMEOUT);
        fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento",
                            1, EQUIP_TIMEOUT);
    }

    /**
     * ABORTA RECEPCAO ATUAL E AGUARDA PROXIMO FRAME
     *
     * @throws Exception
     */
    private void abortarRecepcao () throws Exception {
        limpaDadosRequisicao();
        setPausa(3000);
    }

    void limpaDadosRequisicao () {
        frame = null;
        // ATRIBUICOES REQUISICAO
        req_codigo = null;
        mco_codigo = null;
        rec_codigo = null;
        pac_nome = null;
        pac_sexo = null;
        req_idade = null;
        req_data = null;
        req_hora = null;
    }

    private void aguardarProximoFrame () throws Exception {
        setRX(EQUIP_TIMEOUT);
        fireMensagemEnviada("Recebendo dados...", 0, 10000);
    }

    private void tratarAcknowledge () throws Exception {
        if (!isTX()) {
            caracterNaoEsperado();
        }
    }

    /**
     * TRATA CARACTERES NAO PREVISTOS EM QUALQUER ESTADO OPERACIONAL
     *
     * @throws Exception
     */
    public void caracterNaoEsperado () throws Exception {
    }

    private String parseResults (final ArrayList<String> fields) throws SQLException {
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {
            final String DATA = "DATE";
            final String TESTE = "TEST";
            final int INDEX_COPIA = 7; // POSICAO DA QUAL SE INICIA A INFORMACAO

            boolean pesquisar = true;
            String data = "";
            String contador = "";
            while (pesquisar) {
                // RETIRA DATA
                if (fields.get(0).indexOf(DATA) > -1) {
                    data = fields.get(0).substring(INDEX_COPIA);
                } else if (fields.get(0).indexOf(TESTE) > -1) {

                    contador = fields.get(0).substring(INDEX_COPIA, INDEX_COPIA + 3);

                    // ÚLTIMA LINHA VALIDA
                    pesquisar = false;
                }
                fields.remove(0);
            }

            if (!Funcoes.textoVazio(contador) && Funcoes.isNumeric(contador)) {
                // RECUPERA TUBO NUMERO DADO O PEDIDO
                ArrayList<String> values = BDUtil.getRequisicaoTuboRack(fil_codigo, int_codigo, String
                                                                        .valueOf(1), contador);
                if (values != null && values.size() == 2) {

                    rec_codigo = values.get(0);
                    req_codigo = values.get(1);

                } else {
                    fireExcecaoEncontrada("Tubo não localizado para os dados recebidos");
                    return null;
                }

                // GUARDA VALORES VALIDOS RECEBIDOS
                 Map<String, Object> hemograma = new HashMap<>();
                hemograma.put("rack_position", contador);
                // CAMPO: 4 PRIMEIROS CARACTERES; VALOR: A PARTIR DA POSICAO 7
                for (final String s : fields) {
                    if (!Funcoes.textoVazio(s)) {// para não haver IndexOutOfBoundsException: String index out of range: 4
                        final String campo = (s.substring(0, 4)).trim();
                        final String valor = (s.substring(7, s.length())).trim();

                        hemograma.put(campo, valor);
                    }
                }

                // RECUPERA EXAMES DA REQUISICAO/TUBO
                List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);

                for (final BDExame exame : exames) {
                    atualizarDadosExame(st, st2, fil_codigo, exame.getRequisicao(), exame.getRecipiente(), exame
                                            .getExame(), exame.getMaterial(), int_codigo, hemograma);
                }

            } else {
                fireExcecaoEncontrada("Código da requisição não localizado nos dados recebidos");
                return null;
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            return "";
        } finally{
            Conexao.fecharStatement(st,st2);
        }
        return "";
    }

}

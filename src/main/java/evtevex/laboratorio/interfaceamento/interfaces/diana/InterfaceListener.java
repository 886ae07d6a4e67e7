package evtevex.laboratorio.interfaceamento.interfaces.diana;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.ThreadRecebimento;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

/**
 * Classe que trata o recebimento de dados do equipamento especificado, isto é,
 * trata os resultados enviados para o Cliente
 */
public class InterfaceListener extends InterfaceASTMListener {

    private ThreadRecebimento threadRecebimento = new ThreadRecebimento(this, 500);

    /**
     * The record parser is bound to this listener and installed in the superclass. Each complete
     * record from parse is handed to it.
     */
    public InterfaceListener() {
        RecordParser record = new RecordParser(this);
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
    }

    /**
     * Traduz a mensagem de erro do número de equipamento especificado.
     * Pode variar dependendo do equipamento.
     * @param erro número do erro enviado pelo equipamento.
     * @return <b>String</b> - Descrição do erro
     */
    @Override
    public String getErroTraduzido(String erro) {
        // There is no error translation for this equipment, so this always returns null.
        return null;
    }

    /**
     * Realiza a chamada da rotina enviarRequisição para enviar uma requisição de
     * análise pela conexão em uso.
     *
     * @param pac_nome Nome do paciente
     * @param pac_sexo Sexo do paciente
     * @param pac_idade Idade do paciente
     * @param data Data
     * @param hora Hora
     * @param rackposition Rack ou número do paciente
     * @param prioridade Prioridade da amostra
     * @param fil_codigo Código do laboratório
     * @param int_codigo Código da interface
     * @param req_codigo Código da requisição
     * @param mco_codigo Código do médico
     * @param rec_codigo Código do recebedor
     * @param exames Lista com os códigos dos exames para envio delimitados por um espaço
     * @param acao Código da ação (N: Inclusão de exames)
     * @param mapaParametros Mapa (nome e valor) de parâmetros adicionais a serem enviados
     * @return <b>String</b> - Mensagem de conclusão
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade,
            String data, String hora,
            String rackposition,
            String prioridade,
            String fil_codigo, String int_codigo,
            String req_codigo, String mco_codigo, String rec_codigo,
            String exames, String acao, HashMap<String, String> mapaParametros) {
        // Entries in mapaParametros are ignored; the call goes to the overload without them.
        return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade,
                fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, exames, acao);
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data,
            String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo,
            String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao) {
        try {
            Statement st = Conexao.getStatement();
            // Codes are separated by single spaces. Split with limit 0 drops trailing empty
            // entries, but a leading space or two spaces in a row still give an empty code.
            String[] exms = pac_exames.split(" ", 0);

            // Action N sets each exam to situation 1 and any other action sets 3. A null acao
            // throws and ends in the catch below.
            for (String s : exms) {
                // atualizar a situação do(s) exame(s)
                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, s, mco_codigo, int_codigo, null, (acao.equals("N") ? 1 : 3));
            }
            Conexao.fecharStatement(st);
            // Runs only after every exam was updated. A failure in the loop skips it, shows the
            // error and returns an empty string.
            Conexao.arquivaSQL();
            fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome,
                    0, 10000);
            fireAtualizarTabela(0);
            return "Enviando requisição de " + pac_nome;
        } catch (Exception ex) {
            try {
                Conexao.anulaSQL();
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "InterfaceListener: exceção SQL em enviarRequisicao");
            }
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            return "";
        }
    }

    @Override
    public String parse(String message) {

        try {
            String checksum = null;
            String termination = null;
            // A frame must contain the start character and be longer than 5 chars. Anything before
            // the start character is dropped.
            int stx_index = message.indexOf(getMsgStart());
            if ((stx_index < 0) || (message.length() <= 5)) {
                return "Erro no bloco enviado pelo equipamento";
            } else if (stx_index > 0) {
                message = message.substring(stx_index);
            } else if (stx_index < 0) {
                return "Erro no bloco enviado pelo equipamento";
            }
//Mensagem -> 2 chars são tirados do início (STX e frame number) e 2 do fim
//Checksum -> 2 chars do fim 
//Termination -> 1 char antes do checksum
            message = message.substring(2, message.length() - 2);
            // Example: a 12-char frame leaves 8 chars after the first cut. The last 2 are the
            // checksum, the 6th is the termination, and the first 6, termination included, are
            // what checkCRC gets.
            checksum = message.substring(message.length() - 2);
            termination = message.substring(message.length() - 3, message.length() - 2);
            message = message.substring(0, message.length() - 2);
            if (checkCRC(message, checksum)) {
                // The previous frame ended as an intermediate one. Its last stored piece loses its
                // trailing termination character and is joined to this frame, so a record split
                // across frames becomes one.
                if ((middleFrame) && (!rx_list.isEmpty()) && (rx_list.getUltimoInserido() < rx_list.size())) {
                    String last = rx_list.get(rx_list.getUltimoInserido());
                    message = last.substring(0, last.length() - 1) + message;
                    rx_list.remove(rx_list.getUltimoInserido());
                }
                middleFrame = false;
                // Each CR ends a record. Pieces of one character or less are dropped, which
                // removes the termination left after the last CR.
                if (message.contains(String.valueOf('\r'))) {
                    String[] tmp = message.split(String.format("[%s]", '\r'));
                    for (String s : tmp) {
                        if (s.length() > 1) {
                            rx_list.add(s);
                        }
                    }
                } else {
                    rx_list.add(message);
                }
                // For an intermediate frame, records stay in rx_list and none is parsed until the
                // final frame arrives.
                if (termination.equalsIgnoreCase(getMiddleFrameEnd())) {
                    middleFrame = true;
                    return "";
                }
                // Records go to the parser in arrival order. Then arquivaSQL runs and a table
                // refresh is scheduled.
                while (!rx_list.isEmpty()) {
                    recordParser.recordFound(rx_list.remove(0));
                }
                Conexao.arquivaSQL();
                RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
                return "";
            } else {
                // A CRC mismatch discards everything collected, including records held from
                // earlier frames.
                rx_list.clear();
                return "Erro ao receber bloco de dados: CRC incompatível!";
            }
        } catch (Exception ex) {
            // Any failure clears the buffer, stops the timer, goes idle and calls anulaSQL. If
            // that also fails, the message warns of inconsistent data.
            ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse");
            rx_list.clear();
            interromperTimer();
            setIdle();
            try {
                Conexao.anulaSQL();
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: exceção SQL em parse");
                return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
            }
            return "Erro ao analisar dados recebidos do equipamento.";
        }

    } // End parse
} // fim da classe

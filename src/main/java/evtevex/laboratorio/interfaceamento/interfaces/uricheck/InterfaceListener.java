package evtevex.laboratorio.interfaceamento.interfaces.uricheck;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

public class InterfaceListener
extends AbstractInterfaceamentoListener
{

	protected final String	NOME_EXAME = "URI";

        public final static  int       EQUIP_TIMEOUT            = 5000;

        protected String        int_codigo;                                     // código da interfaciamento sendo usada
        protected String        fil_codigo;
        protected String        req_codigo;
        protected String        mco_codigo;
        protected String        rec_codigo;

        protected String        pac_nome;
        protected String        pac_exames;
        protected String        pac_sexo;
        protected String        req_idade;
        protected String        req_data;
        protected String        req_hora;

        protected String        acao;                                           // Indica a ação a ser cumprida; "N" indica um novo envio

        protected String        frame;
        /**
         * Thread que irá fazer o processo de recebimento dos dados.
         */
        private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

        @Override
        public String getMsgEnd()
        {
                return String.valueOf("~" + LINE);
        }

        @Override
        public String getMsgStart()
        {
                return String.valueOf("~");
        }
        
        void limpaDadosRequisicao() {
            frame = null;
            fil_codigo=
            req_codigo=
            mco_codigo=
            rec_codigo=
            pac_nome=
            pac_sexo=
            req_idade=
            req_data=
            req_hora=null;
        }

        @Override
        public String enviarRequisicao (String pac_nome, String pac_sexo,
                String pac_idade, String data, String hora, String rackposition,
                String prioridade, String fil_codigo,
                String int_codigo, String req_codigo, String mco_codigo,
                String rec_codigo, String exames, String acao) {
            this.fil_codigo=fil_codigo;
            this.int_codigo=int_codigo;
            this.req_codigo=req_codigo;
            this.pac_nome=pac_nome;
            this.pac_sexo=pac_sexo;
            this.req_idade=pac_idade;
            this.req_data=data;
            this.req_hora=hora;
            this.mco_codigo=mco_codigo;
            this.rec_codigo=rec_codigo;
            this.pac_exames=exames;
            this.acao=acao;
            try {
                encerrarTransmissao();
                return "Enviando requisição de "+pac_nome;
            } catch (Exception ex) {
                return ex.getMessage();
            }
        }

        @Override
        public synchronized String parse (String message) {
            String retorno = null;
            String checksum = null;
            if (!message.startsWith(getMsgStart()) || !message.endsWith(getMsgEnd())) {
                return "Erro ao receber o bloco de resultados, caracter inicial ou final não localizado";
            }
            if (message.startsWith(getMsgStart())) {
                message = message.replaceFirst(getMsgStart(), "");
            }
            if (message.endsWith(getMsgEnd())) {
                message = message.replaceFirst(getMsgEnd(), "");
            }
            ArrayList<String> fields = new ArrayList<String>();
            StringTokenizer tokenizer = new StringTokenizer(
                    message, new String(new char[]{'\r', '\n'}));
            while (tokenizer.hasMoreElements()) {
                fields.add(tokenizer.nextToken());
            }

            // se a lista de dados não for nula nem vazia, não houve erro no parse
            if ((fields == null) || fields.isEmpty()) {
                return "Erro ao realizar parse dos dados recebidos";
            }
            try {
                retorno = parseResults(fields);
                if (retorno == null) {
                    return "";
                }
                if (retorno.startsWith("Erro")) {
                    return retorno;
                }
                Conexao.arquivaSQL();
                // agenda um refresh após 2 segundos de espera
                RefreshTimer.waitAndRefresh(this, 2000);
            } catch (SQLException ex) {
                // exibe a mensagem de erro na tela e anula as alterações
                ErrorLogger.mostraMensagem(null, "Erro ao inserir resultados recebidos ao banco de dados.\n"
                        + ex.getMessage(), ex.getStackTrace());
                try {
                    Conexao.anulaSQL();
                    return "Erro ao inserir resultados recebidos ao banco de dados";
                } catch (SQLException e) {
                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                    return "Erro ao anular os dados recebidos";
                }
            }
            return retorno;
        }

        /**
         * Faz o parse do resultado gerando registros no banco de dados a partir das informações obtidas
         * @throws java.sql.SQLException
         */
        public String parseResults (ArrayList<String> fields) throws SQLException {
            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();

            try {
                String requisicao = "";
                String campoTraduzido = "";
                String exa_codigo;
                String mco_codigo;
                // descarta as quatro primeiras linhas
                fields.remove(0);
                fields.remove(0);
                fields.remove(0);
                fields.remove(0);
                int INDEX_COPIA = 7;
                Map<String,Object> urina = new HashMap<String, Object>();
                
                for (String s : fields) {
                    if (Funcoes.textoVazio(s) || s.startsWith("(SN") || s.startsWith("OP(")) {
                        continue;
                    }
                    if (s.startsWith("ID(")) {
                        requisicao =  s.substring(3, s.indexOf(")")).trim();
                        continue;
                    } else {
                        String campo = s.substring(0, 7).trim();
                        String resultado = s.substring(14,18).trim();

                        if (Funcoes.textoVazio(resultado)) {
                            resultado = s.substring(18).trim();
                        }

                        campoTraduzido = campo;

                        // traduz os nomes dos códigos
                        if ((campo.equals("SAN") || campo.equals("LEU")) && Funcoes.textoVazio(resultado)) {
                            resultado = s.substring(14,17).trim();
                        }
                        if (campo.equals("GRA")) {
                            campoTraduzido = "DEN";
                            resultado = s.substring(17,22).trim();
                        }
                        if (campo.equals("URI")) {
                            campoTraduzido = "URO";
                        }

                        if (campo.equals("BLD")) {
                            campoTraduzido = "SAN";
                        } else if (campo.equals("BIL")) {
                            campoTraduzido = "BIL";
                        } else if (campo.equals("URO")) {
                            campoTraduzido = "URO";
                        } else if (campo.equals("KET")) {
                            campoTraduzido = "CET";
                        } else if (campo.equals("PRO")) {
                            campoTraduzido = "PRO";
                        } else if (campo.equals("NIT")) {
                            campoTraduzido = "NIT";
                        } else if (campo.equals("GLU")) {
                            campoTraduzido = "GLI";
                        } else if (campo.equals("pH")) {
                            campoTraduzido = "p.H";
                        } else if (campo.equals("S.G")) {
                            campoTraduzido = "DEN";
                        } else if (campo.equals("LEU")) {
                            campoTraduzido = "LEU";
                        } else if (campo.equals("VTC")) {
                            campoTraduzido = "VTC";
                        } else if (campo.equals("UBG")) {
                            campoTraduzido = "UBG";
                        }

                // remove as letras do resultado
                        String tmp = resultado.replaceAll("[a-zA-Z]", "");
                        if (tmp.trim().length() != resultado.trim().length()) {
                            resultado = tmp;
                        }
                        urina.put(campoTraduzido, resultado);
                    }
                }

                if (!Funcoes.textoVazio(requisicao) && Funcoes.isNumeric(requisicao)) {
                    requisicao = StringUtil.preencheString(requisicao.trim(),
                            ParametrosGerais.getDigitosTuboFilial()+
                            ParametrosGerais.getDigitosTuboRequisicao()+
                            ParametrosGerais.getDigitosTuboTubo(), '0',1);
                    fil_codigo = requisicao.substring(0,ParametrosGerais.getDigitosTuboFilial());
                    rec_codigo = requisicao.substring(requisicao.length()-ParametrosGerais.getDigitosTuboTubo());
                    req_codigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(),requisicao.length()-ParametrosGerais.getDigitosTuboTubo());
                } else {
                    fireExcecaoEncontrada("Código da requisição não localizado nos dados recebidos");
                    return null;
                }

                int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, NOME_EXAME);
                ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, NOME_EXAME);
                if (exame == null) {
                    fireExcecaoEncontrada(String.format("Nenhum exame localizado nos dados recebidos %s %s %s", fil_codigo, req_codigo, rec_codigo));
                    return null;
                }
                exa_codigo = exame.getNomeExame();
                mco_codigo = exame.getCodigoMaterial();
                atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, urina);
            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(null, ex.toString()+"\n"+ex.getMessage(), ex.getStackTrace());
                throw new SQLException(ex.toString(), ex);
            } finally {
                Conexao.fecharStatement(st, st2);
            }
            return "";
        }

        /**
         * Atualiza a situação do tubo e encerra a transmissão da requisição atual.
         * @throws java.lang.Exception
         */
        public void encerrarTransmissao() throws Exception {
            Statement st = Conexao.getStatement();
            atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, acao.equals("N")?1:3);
            Conexao.fecharStatement(st);
            Conexao.arquivaSQL();
            fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para "+pac_nome, 0, 10000);
            if (acao.equals("N")) firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
            interromperTimer();
            limpaDadosRequisicao();
            fireAtualizarTabela(0);
            setIdle();
        }

        public void requisicaoExistente () throws Exception {
            Statement st = Conexao.getStatement();
            atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, acao.equals("N")?1:3);
            Conexao.fecharStatement(st);
            Conexao.arquivaSQL();
            fireMensagemEnviada("Pedido(s) re-enviado(s) com sucesso para "+pac_nome+".", 0, 10000);
            interromperTimer();
            getPortaCOM().clearInputString();
            limpaDadosRequisicao();
            fireAtualizarTabela(0);
            setIdle();
        }

        private void aguardarProximoFrame () throws Exception {
            setRX(EQUIP_TIMEOUT);
            fireMensagemEnviada("Recebendo dados...", 0, 10000);
        }

        private void abortarTransmissao () throws Exception {
            limpaDadosRequisicao();
            setPausa(EQUIP_TIMEOUT);
            fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, EQUIP_TIMEOUT);
        }

        private void abortarRecepcao() throws Exception {
            limpaDadosRequisicao();
            setPausa(3000);
        }

        /**
         * Trata um caracter não esperado; nenhuma ação é realizada.
         * @throws java.lang.Exception
         */
        public void caracterNaoEsperado () throws Exception {}

        private void tratarAcknowledge() throws Exception {
            if (!isTX()) caracterNaoEsperado();
        }

        /**
         * Trata os caracteres recebidos como Hand Shake enviados pelo equipamento
         * INVOCA OS MOTÓDOS:
         *      - tratarAcknowledge()
         *      - caracterNaoEsperado()
         * @param c
         */
        @Override
        public void handShakeCharReceived (final char c) {
            Runnable run = new Runnable() {
                @Override
                public void run () {
                    try {
                        switch (c) {
                            case '\u0006':
                                tratarAcknowledge();
                                break;
                            default:  // caso algum outro tipo de caracter não esperado seja recebido....
                                caracterNaoEsperado();
                                break;
                        }
                    } catch (Exception ex) {
                        ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                        fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento.", 1, EQUIP_TIMEOUT);
                        setIdle();
                    }
                }
            };
            SwingUtilities.invokeLater(run);
        }

        /**
         * Trata a chegada de dados na porta de comunicação.
         * INVOCA OS MÉTODOS
         *  - addListaRecebimento(message);
         *  - aguardarProximoFrame();
         */
        @Override
        public void dataChanged() {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    try {
                        String message = getPortaCOM().removeInputString(getMsgEnd());
                        if (!message.equals("")) {
                            addListaRecebimento(message);
                            restartThreadRecebimento();
                        }
                        else if (isRX()) aguardarProximoFrame();
                    } catch (Exception ex) {
                        ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                        fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, EQUIP_TIMEOUT);
                        try { Conexao.anulaSQL(); } catch (SQLException e) {}
                    }
                }
            };
            SwingUtilities.invokeLater(run);
        }

        /**
         * Trata o evento de timeout, abortando a transmissão ou a recepção em andamento;
         * nos demais casos apenas vai para o modo idle.
         * @param e
         * @throws java.lang.Exception
         */
        @Override
        public void fcTimedOut (EventObject e) throws Exception {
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

        /**
         * Adiciona à stack da thread para que seja realizado o parse posteriormente.
         * @param message
         */
        private void addListaRecebimento (String message) {
            threadRecebimento.addListaRecebimento(message);
            restartThreadRecebimento();
        }
        
        /**
         * Reinicia a thread de recebimento
         */
        private void restartThreadRecebimento() {
            if (threadRecebimento == null || threadRecebimento.isInterrupted() || !threadRecebimento.isAlive() || threadRecebimento.isEncerrada()) {
                if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
                    ArrayList<String> lista = threadRecebimento.getListaRecebimento();
                    threadRecebimento = new ThreadRecebimento();
                    threadRecebimento.addListaRecebimentos(lista);
                }
                if (threadRecebimento != null) threadRecebimento.start();
            }
        }
        
        /*===========================================================================================*/
        /*============================ CLASSE PARA UTILIZAÇÃO DE THREADS ============================*/
        /* Thread criada para que seja realizado o parser dos resultados recebidos de forma apartada */
        class ThreadRecebimento extends Thread {
            private ArrayList<String> listaRecebimento = new ArrayList<String>();
            private boolean encerrada = false;
            
            public synchronized ArrayList<String> getListaRecebimento() {
                return listaRecebimento;
            }
            
            public synchronized void addListaRecebimento(String message) {
                listaRecebimento.add(message);
            }
            
            public synchronized void addListaRecebimentos(ArrayList<String> messages) {
                listaRecebimento.addAll(messages);
            }
            
            private synchronized boolean isEncerrada() {
                return encerrada;
            }

            private synchronized String proximaMensagem() {
                if (listaRecebimento.isEmpty()) {
                    encerrada = true;
                    return null;
                }
                return listaRecebimento.remove(0);
            }

                @Override
                public void run() {
                    try {
                        String message;
                        while ((message = proximaMensagem()) != null) {
                            String resultado = parse(message);
                            if (resultado != null) {
                                fireMensagemEnviada(resultado, 0, 10000);
                            }
                            sleep(450);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
        }        
}

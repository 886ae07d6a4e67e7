package evtevex.laboratorio.interfaceamento.interfaces.gens;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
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

import javax.swing.SwingUtilities;

public class InterfaceListener extends AbstractInterfaceamentoListener {

    private String PREAMBLE = LINE + LINE + LINE + LINE + LINE + LINE + "--------------" + LINE;
    private String POSTAMBLE = LINE + LINE + "--------------" + LINE;
    private String EXAME_PADRAO = "HEMOG";
    private boolean recebendo = false;
    private boolean enviando = false;
    private boolean enviado = false;
    private String message = new String();
    private String messageRequisicao = "";
    private String fil_codigo;
    private String int_codigo;
    private String req_codigo;
    private String mco_codigo;
    private String rec_codigo;
    private String rackposition;
    private String pac_nome;
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

    @Override
    public void dataChanged() {
        Runnable run = new Runnable() {
            public void run() {
                try {
                    // Bloco completo (terminado em ETX): confirma e acumula o conteúdo sem cabeçalho e rodapé
                    String msg = getPortaCOM().removeInputString(String.valueOf('\u0003'));
                    if (!Funcoes.textoVazio(msg)) {
                        System.out.println("Recebido - ETX");
                        getPortaCOM().write(String.valueOf('\u0006'));
                        System.out.println("Enviado - ACK");
                        msg = msg.substring(3, msg.length() - 4);
                        message += msg;
                    } else {
                        if (recebendo) {
                            msg = getPortaCOM().getInputString();
                            if (!Funcoes.textoVazio(msg) && msg.trim().length() == 2) {
                                System.out.println("Recebido - Block Count");
                                getPortaCOM().clearInputString();
                                getPortaCOM().write(String.valueOf('\u0006'));
                            }
                        } else {
                            aguardarProximoFrame();
                        }
                    }
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                    try {
                        fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
                        Conexao.anulaSQL();
                    } catch (Exception e1) {
                    }
                }
            }
        };
        SwingUtilities.invokeLater(run);
    }

    @Override
    public void handShakeCharReceived(char c) {
        try {
            switch (c) {
                case '\u0005': // ENQ
                    System.out.println("Recebido - ENQ");
                    if (enviando) {
                        getPortaCOM().write("01");
                        System.out.println("Enviado - Block Count");
                    }
                    break;
                case '\u0006': // ACK
                    System.out.println("Recebido - ACK");
                    if (enviando && !enviado) {
                        getPortaCOM().write(messageRequisicao);
                        System.out.println("Enviado - Bloco Requisição");
                        enviado = true;
                    } else if (enviado) {
                        enviando = false;
                        enviado = false;
                        getPortaCOM().write(String.valueOf('\u0005'));
                        System.out.println("Transmissão OK");
                        Statement st = Conexao.getStatement();
                        atualizarSituacaoRackTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, 1, rackposition);
                        Conexao.fecharStatement(st);
                        Conexao.arquivaSQL();
                    }
                    break;
                case '\u0015': // NAK
                    System.out.println("Recebido - NAK");
                    if (enviando && enviado) {
                        getPortaCOM().write(messageRequisicao);
                        System.out.println("Re-Enviado - Bloco Requisição");
                        enviado = true;
                    }
                    break;
                case '\u0016': // SYN
                    System.out.println("Recebido - SYN");
                    if (enviando) {
                        enviando = false;
                    } else if (recebendo) {
                        getPortaCOM().write(String.valueOf('\u0006'));
                        System.out.println("Enviado - ACK");
                        recebendo = false;
                        addListaRecebimento(new String(message.getBytes()));
                        restartThreadRecebimento();
                        message = "";
                    } else {
                        getPortaCOM().write(String.valueOf('\u0016'));
                        System.out.println("Enviado - SYN");
                        recebendo = true;
                    }
                    break;

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
    }

    @Override
    public String getMsgEnd() {
        return String.valueOf('\u0003');
    }

    @Override
    public String getMsgStart() {
        return String.valueOf('\u0002');
    }

    @Override
    @Deprecated
    public synchronized String parse(String message) {
        System.out.println("-------------------------------------------------");
        System.out.println("Mesagem Recebida:");
        System.out.println(message);
        System.out.println("-------------------------------------------------");
        System.out.println("Mesagem - Postamble - Preamble:");
        int idxPostamble = message.indexOf(POSTAMBLE, PREAMBLE.length());
        if (idxPostamble < 0) {
            setIdle();
            return "Os dados recebidos estão imcompletos";
        }
        message = message.substring(0, idxPostamble);
        System.out.println(message);
        message = message + POSTAMBLE;
        System.out.println("-------------------------------------------------");
        try {
            if (!message.startsWith(PREAMBLE) || !message.endsWith(POSTAMBLE)) {
                return "Os dados recebidos estão imcompletos";
            }

            message = message.substring(PREAMBLE.length() + 1);
            message = message.substring(0, message.length() - POSTAMBLE.length());
            String[] fields = message.split(String.valueOf(LINE));
            HashMap<String, Object> lines = new HashMap<String, Object>();
            for (String f : fields) {
                int indexSP = f.indexOf(String.valueOf(' '));
                if (indexSP > 0) {
                    String cmd = f.substring(0, indexSP).trim();
                    String value = "";
                    if (f.length() > 0) {
                        value = f.substring(f.indexOf(String.valueOf(' ')), f.length()).trim();
                    }
                    lines.put(cmd, value);
                }
            }
            try {
                trataResultado(lines);
                Conexao.arquivaSQL();
                fireAtualizarTabela();
                setIdle();
                return "Resultados recebidos com sucesso";
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                Funcoes.showErro(null, "Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage()
                        + "\nA operação foi desfeita.");
                try {
                    Conexao.anulaSQL();
                } catch (SQLException e) {
                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                }
            }
        } catch (Exception e) {
            return "Os dados recebidos estão conrrompidos";
        }
        setIdle();
        return "Erro ao processar resultados";
    }

    public boolean checkCRC(String message, String CRC) {
        return true;
    }

    public void fcTimedOut(EventObject e) throws Exception {
    }

    private void aguardarProximoFrame() throws Exception {
        setRX(500);
        fireMensagemEnviada("Recebendo dados...", 0, 10000);
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data,
            String hora, String rackposition, String prioridade, String fil_codigo,
            String int_codigo, String req_codigo, String mco_codigo, String rec_codigo,
            String exames, String acao) {
        try {
            Statement st = Conexao.getStatement();
            atualizarSituacaoRackTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, 1, rackposition);
            Conexao.fecharStatement(st);
            Conexao.arquivaSQL();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new StringBuilder("Requisição enviada para ").append(pac_nome).toString();
    }

    private void trataResultado(HashMap<String, Object> lines) throws Exception {
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        String req_codigo = ((String) lines.get("ID1")).trim();
        req_codigo = req_codigo.replaceAll("-", "");
        String fil_codigo;
        String rec_codigo;
        if (Funcoes.textoVazio(req_codigo)) {
            // Sem código de barras: localiza a requisição pela posição na rack
            String ier_rackpos = ((String) lines.get("CASSPOS")).trim();
            if (Funcoes.textoVazio(ier_rackpos)) {
                fireExcecaoEncontrada("Não foi encontrada a rack :" + ier_rackpos);
                return;
            } else {
                if (!Funcoes.isNumeric(ier_rackpos.substring(0, 1))) {
                    ier_rackpos = ier_rackpos.substring(1);
                }
            }

            req_codigo = getRequisicaoRack(ier_rackpos);
            if (Funcoes.textoVazio(req_codigo) || req_codigo.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
                fireExcecaoEncontrada("Não foi encontrada a requisição para a rack :" + ier_rackpos);
                return;
            } else {
                fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
                rec_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                req_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            }
        } else {
            if (req_codigo.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
                fireExcecaoEncontrada("Resultados recebidos para requisição inválida ou não interfaceada: " + req_codigo);
                return;
            }

            fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
            req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
            rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
            req_codigo = req_codigo.substring(0, req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        }
        String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, EXAME_PADRAO);

        if (int_codigo == null) {
            StringBuilder s = new StringBuilder();
            s.append("Não foi possível encontrar o exame para a requisicao ");
            s.append(fil_codigo).append(" ").append(req_codigo).append(" ").append(rec_codigo);
            this.fireExcecaoEncontrada(s.toString());
            return;
        }
        Map<String, Object> dados = new HashMap<String, Object>();
        dados.put("leucocitos", parseValor(lines.get("WBC")));
        dados.put("hemacias", parseValor(lines.get("RBC")));
        dados.put("hgb", parseValor(lines.get("HGB")));
        dados.put("hct", parseValor(lines.get("HCT")));
        dados.put("vcm", parseValor(lines.get("MCV")));
        dados.put("hcm", parseValor(lines.get("MCH")));
        dados.put("chcm", parseValor(lines.get("MCHC")));
        dados.put("rdw", parseValor(lines.get("RDW")));
        dados.put("plaquetas", parseValor(lines.get("PLT")));
        dados.put("pct", parseValor(lines.get("PCT")));
        dados.put("vpm", parseValor(lines.get("MPV")));
        dados.put("pdw", parseValor(lines.get("PDW")));
        dados.put("linfocitos_tipicos_contagem", parseValor(lines.get("LY#")));
        dados.put("monocitos_contagem", parseValor(lines.get("MO#")));
        dados.put("segmentados_contagem", parseValor(lines.get("NE#")));
        dados.put("eosinofilos_contagem", parseValor(lines.get("EO#")));
        dados.put("basofilos_contagem", parseValor(lines.get("BA#")));
        dados.put("linfocitos_tipicos_percentual", parseValor(lines.get("LY%")));
        dados.put("monocitos_percentual", parseValor(lines.get("MO%")));
        dados.put("segmentados_percentual", parseValor(lines.get("NE%")));
        dados.put("eosinofilos_percentual", parseValor(lines.get("EO%")));
        dados.put("basofilos_percentual", parseValor(lines.get("BA%")));
        dados.put("linfocitos_atipicos_percentual", parseValor(lines.get("LY%")));

        List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);
        if (exames == null || exames.size() == 0) {
            fireExcecaoEncontrada(new StringBuilder(req_codigo).append(" - ").append("Não foi encontrada").toString());
        }
        if (exames != null) {
            for (BDExame exame : exames) {
                atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getExame(), exame.getMaterial(), int_codigo, dados);
            }
        }
        Conexao.fecharStatement(st, st2);
    }

    private Object parseValor(Object valor) {
        if (valor == null) {
            return new String("");
        }
        String value = valor.toString();
        int idx = value.indexOf(' ');
        if (idx > 0) {
            value = value.substring(0, idx);
        }
        if (value.indexOf(".") > 0) {
            value = value.replaceFirst("\\.", ",");
        }
        return value;
    }

    private void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
        restartThreadRecebimento();
    }

    private void restartThreadRecebimento() {
        if (threadRecebimento == null || threadRecebimento.isInterrupted() || !threadRecebimento.isAlive() || threadRecebimento.isEncerrada()) {
            // Uma thread já finalizada não pode ser reiniciada: cria outra com as mensagens pendentes
            if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
                ArrayList<String> lista = threadRecebimento.getListaRecebimento();
                threadRecebimento = new ThreadRecebimento();
                threadRecebimento.addListaRecebimentos(lista);
            }
            if (threadRecebimento != null) {
                threadRecebimento.start();
            }
        }
    }

    class ThreadRecebimento extends Thread {

        private ArrayList<String> listaRecebimento = new ArrayList<String>();
        private boolean encerrada = false;

        public ArrayList<String> getListaRecebimento() {
            return listaRecebimento;
        }

        private boolean isEncerrada() {
            synchronized (listaRecebimento) {
                return encerrada;
            }
        }

        public void addListaRecebimento(String message) {
            synchronized (listaRecebimento) {
                listaRecebimento.add(message);
            }
        }

        public void addListaRecebimentos(ArrayList<String> messages) {
            synchronized (listaRecebimento) {
                listaRecebimento.addAll(messages);
            }
        }

        @Override
        public void run() {
            try {
                String message;
                String resultado;
                while (true) {
                    synchronized (listaRecebimento) {
                        if (listaRecebimento.isEmpty()) {
                            encerrada = true;
                            break;
                        }
                        message = listaRecebimento.remove(0);
                    }
                    resultado = parse(message);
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

package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.exception.EntregaResultadoException;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JOptionPane;

public class EntregaResultado extends FrmPadrao implements ActionListener, EstornoCaixaListener, CaixaListener {

    // variaveis para impressao 
    private String impressoraSelecionada;
    /**
     * Columns read by code are 0 exam code, 1 DadosMaterial, 4 delivery date, 5 situation, 6 user,
     * 7 recipient, 8 flag and 9 DadosExames.
     */
    private ModeloGridTable modeloExame = new ModeloGridTable(new String[]{"Código", "Mat.", "Exame", "Previsão", "Entrega", "Sit"});
    private ModeloGridTable modeloMultiguia = new ModeloGridTable(new String[]{"Código", "Data"});
    private JButton buttonEntregarTodos = new JButton("Entregar todos");
    private JButton buttonNaoEntregue = new JButton("Não entregue");
    private TTextField txtCodRequisicao = new TTextField(12, 1);
    /**
     * Any value above zero blocks entregarTodos for users without the debt access.
     */
    private double saldo = 0.0;
    private Caixa caixa = new Caixa(this);
    private DadosConvenios convenioRepasse = null;
    /**
     * Parsing drops the leading zero, giving 200900110.
     */
    private final long ACESSO_ENTREGAR_DEVEDORA = Long.parseLong("0200900110");
    private final long ACESSO_ENTREGAR_RESULTADO_SEM_IMPRESSAO_DIGITAL_PACIENTE = Long.parseLong("0200900114");
    private boolean isExibirMultiguia = false;
    private String biometriaPaciente = null;
    private boolean biometriaInformada = false;
    /**
     * Read once when the form is created. A permission change later is not picked up by this
     * field.
     */
    private boolean acessoImprimirDevedora = Acesso.getAcesso(ACESSO_IMPRIMIR_DEVEDORA);
    /**
     * These counts and lists are read by realizarImpressaoTodos to choose which reprint prompt to
     * show.
     */
    private int contaEntregue;
    private List<String> entregues;
    private int contaImpresso;
    private List<String> impressos;
    private int contaIncompleto;
    
    /**
     * Returns a fragment that starts with ", ", to be appended after an existing set clause. It
     * returns an empty string when no repasse convenio is selected and none was loaded, which
     * leaves the repasse columns untouched.
     */
    private String camposRepasse(int i) throws SQLException {
        String tipoCalculo = "P"; // depois trocar para usar parâmetro
        StringBuilder buf = new StringBuilder();
        boolean repasseSelecionado = caixa.getConvenioRepasseSelecionado() != null;
        DadosExames dadosExame = (DadosExames) modeloExame.getValueAt(i, 9);
        DadosMaterial dadosMaterial = (DadosMaterial) modeloExame.getValueAt(i, 1);
        // A repasse convenio was loaded but none is selected now, so every repasse column is
        // cleared.
        if (!repasseSelecionado && convenioRepasse != null) {
            buf.append(", exr_valorchexamerepasse = null");
            buf.append(", exr_valorchrepasse = null");
            buf.append(", exr_valorcustorepasse = null");
            buf.append(", exr_valorucorepasse = null");
            buf.append(", exr_valorporterepasse = null");
            buf.append(", exr_porterepasse = null ");
        } else if (repasseSelecionado) {
            // Copies the row's own exam values. Each null value becomes SQL null.
            if (tipoCalculo.equals("P")) {
                buf.append(", exr_valorchexamerepasse = ").append((dadosExame.getValorExame() != null ? Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorExame())) : "null"));
                buf.append(", exr_valorchrepasse = ").append((dadosExame.getValorCH() != null ? Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorCH())) : "null"));
                buf.append(", exr_valorcustorepasse = ").append((dadosExame.getCusto() != null ? Funcoes.limpaDecimal(String.valueOf(dadosExame.getCusto())) : "null"));
                buf.append(", exr_valorucorepasse = ").append((dadosExame.getUco() != null ? Funcoes.limpaDecimal(String.valueOf(dadosExame.getUco())) : "null"));
                buf.append(", exr_valorporterepasse = ").append((dadosExame.getValorPorte() != null ? Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorPorte())) : "null"));

                // Porte is quoted and escaped. A null or blank porte is stored as SQL null.
                if (dadosExame.getPorte() != null && !Funcoes.textoVazio(dadosExame.getPorte())) {
                    buf.append(", exr_porterepasse = '").append(StringUtil.textoDB(dadosExame.getPorte())).append("'");
                } else {
                    buf.append(", exr_porterepasse = null ");
                }
            } else {
                // buscar informações do exame
                DadosExames exameTmp = ExameUtil.getDadosExame(getCodigoFilial(), dadosExame.getCodigo(), dadosMaterial);
                // calcula preço do exame
                ExameUtil.calculaPrecoExame(getCodigoFilial(), dadosExame, dadosMaterial, caixa.getConvenioRepasseSelecionado(), false, false, false, Integer.valueOf(Integer.parseInt(txtCodRequisicao.getText())), null, Integer.valueOf(Integer.parseInt(dadosExame.getCodMetodo())));
                // montar a string de acordo com o novo preço
                buf.append(", exr_valorchexamerepasse = ").append((exameTmp.getValorExame() != null ? Funcoes.limpaDecimal(String.valueOf(exameTmp.getValorExame())) : "null"));
                buf.append(", exr_valorchrepasse = ").append((exameTmp.getValorCH() != null ? Funcoes.limpaDecimal(String.valueOf(exameTmp.getValorCH())) : "null"));
                buf.append(", exr_valorcustorepasse = ").append((exameTmp.getCusto() != null ? Funcoes.limpaDecimal(String.valueOf(exameTmp.getCusto())) : "null"));
                buf.append(", exr_valorucorepasse = ").append((exameTmp.getUco() != null ? Funcoes.limpaDecimal(String.valueOf(exameTmp.getUco())) : "null"));
                buf.append(", exr_valorporterepasse = ").append((exameTmp.getValorPorte() != null ? Funcoes.limpaDecimal(String.valueOf(exameTmp.getValorPorte())) : "null"));

                if (exameTmp.getPorte() != null && !Funcoes.textoVazio(exameTmp.getPorte())) {
                    buf.append(", exr_porterepasse = '").append(StringUtil.textoDB(exameTmp.getPorte())).append("'");
                } else {
                    buf.append(", exr_porterepasse = null ");
                }

            }
        }
        return buf.toString();
    }

    /**
     * Builds only the update and set part, with no where clause. Column 4 holds the delivery date,
     * 6 the user and 7 the recipient.
     */
    private String updateEntreguePara(int i) {
        StringBuilder buf = new StringBuilder();
        if (modeloExame.getValueAt(i, 4) != null) {
            buf.append("update examerequisicao set exr_dataentreguerst = '");
            buf.append(Funcoes.formataData("MM/dd/yyyy HH:mm", (java.util.Date) modeloExame.getValueAt(i, 4))).append("'");
            buf.append(", usr_codentrega = '").append(StringUtil.textoDB((String) modeloExame.getValueAt(i, 6))).append("'");
            buf.append(", exr_situacao = '").append("E").append("'");
            buf.append(", exr_entrpara = '");
            String entreguePara = modeloExame.getValueAt(i, 7).toString();
            // The recipient is cut to 40 characters before escaping. For example, a 55 character
            // name keeps its first 40.
            if (entreguePara.length() > 40) {
                entreguePara = entreguePara.substring(0, 40);
            }
            buf.append(StringUtil.textoDB(StringUtil.trataCaracteresEspeciais(entreguePara)));
            buf.append("'");
        } else {
            // Clearing a delivery leaves exr_situacao unchanged.
            buf.append("update examerequisicao set exr_dataentreguerst = null, usr_codentrega = null, exr_entrpara = ''");
        }
        return buf.toString();
    }

    /**
     * True when at least one row has situation I, compared without case. An empty grid gives
     * false.
     */
    private boolean temExameParaEntregar() {
        int impressos = 0;
        for (int i = 0; i < modeloExame.getRowCount(); i++) {
            if (modeloExame.getValueAt(i, 5).toString().equalsIgnoreCase("I")) {
                impressos++;
            }
        }
        return impressos > 0;
    }

    private void imprimirTodos() {
        // Only the selected row's exam decides whether biometry is required here, while delivery
        // checks every row.
        if (todosExamesImpressos() && !getPermiteReimprimirExames()) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Todos os exames foram impressos.\nUsuário não possui acesso para reimpressão.", 2);
            return;
        } else if (!biometriaInformada && ParametrosLocais.existeParametro("biometriaCaptura") && !ParametrosLocais.getParametro("biometriaCaptura").equals("Sem biometria")) {
            DadosExames aux = (DadosExames) modeloExame.getValueAt(getLinhaSelecionadaExame(), 9);
            if (aux.isObrigaBiometriaPaciente()) {
                // Biometry is requested only when the patient has a stored print. Once it matches,
                // biometriaInformada skips every later prompt.
                if (biometriaPaciente != null) {
                    int resp = Funcoes.mensagem(this, "É necessária a identificação biométrica para imprimir o resultado.\nDeseja fazer a leitura da digital do paciente?", 4, true);
                    if (resp == 0) {
                        if (verificaImpressaoDigital()) {
                            Funcoes.mensagem(this, "A impressão digital coincide.", 5);
                            biometriaInformada = true;
                        } else {
                            Funcoes.mensagem(this, "A impressão digital informada NÃO confere com a impressão digital cadastrada para o paciente.", 2);
                            return;
                        }
                    } else {
                        if (!Acesso.getAcesso(ACESSO_ENTREGAR_RESULTADO_SEM_IMPRESSAO_DIGITAL_PACIENTE)) {
                            Funcoes.mensagem(this, "O resultado não pode ser impresso.", 2);
                            ScreenUtil.requisitarFoco(buttonNaoEntregue);
                            return;
                        }
                        resp = Funcoes.mensagem(this, "Deseja imprimir o resultado sem informar a impressão digital?", 4, false);
                        // Answer 1 declines printing without the print.
                        if (resp == 1) {
                            return;
                        }
                    }
                }
            }
        }
        // Printing happens only if saving succeeds. The button state is refreshed either way.
        if (salvar(false)) {
            realizarImpressaoTodos();
        }
        validaBotaoImprimirTodos(acessoImprimirDevedora);

    }
    
    private void realizarImpressaoTodos() {
        int situacao = situacaoExames();
        final String reimprimirTodos = "Reimprimir Todos";
        final String reimprimirEntregues = "Reimprimir Entregues";
        final String reimprimirImpressos = "Reimprimir Impressos";
        final String reimprimirNão = "Não";
        // When situacaoExames returns 0, nothing is printed and the screen is not reloaded.
        if (situacao != 0) {
            try {
                int resposta = 0;
                String[] exames = new String[modeloExame.getRowCount()];
                String[] materiais = new String[modeloExame.getRowCount()];
                String[] opcoes = new String[4];
                // Each prompt below forces situacao to 2 so the print call treats the job as a
                // reprint. With reprint permission but no printed or delivered rows, situacao
                // keeps its computed value.
                if (getPermiteReimprimirExames()) { // pode remprimir               
                    if (contaEntregue > 0 && contaImpresso > 0) {
                        situacao = 2;
                        final StringBuilder buf = new StringBuilder();
                        buf.append("Existe exames já impressos na requisição ").append(impressos.toString()).append("\n");
                        buf.append("Existe exames já entregues na requisição ").append(entregues.toString()).append("\n");
                        if (getPermiteReimprimirExames()) {
                            buf.append("Deseja imprimir novamente? ").append("\n");
                            opcoes[0] = reimprimirImpressos;
                            opcoes[1] = reimprimirEntregues;
                            opcoes[2] = reimprimirTodos;
                            opcoes[3] = reimprimirNão;
                        }
                        resposta = Funcoes.showPerguntaOpcoes(Laboratorio.getInstancia(), buf.toString(), opcoes);
                    } else if (contaEntregue > 0 && contaImpresso == 0) {
                        situacao = 2;
                        final StringBuilder buf = new StringBuilder();
                        buf.append("Existe exames já entregues na requisição ").append(entregues.toString()).append("\n");
                        if (getPermiteReimprimirExames()) {
                            buf.append("Deseja imprimir novamente? ").append("\n");
                            opcoes = new String[2];
                            opcoes[0] = reimprimirEntregues;
                            opcoes[1] = reimprimirNão;
                        }
                        resposta = Funcoes.showPerguntaOpcoes(Laboratorio.getInstancia(), buf.toString(), opcoes);
                    } else if (contaEntregue == 0 && contaImpresso > 0) {
                        situacao = 2;
                        final StringBuilder buf = new StringBuilder();
                        buf.append("Existe exames já impressos na requisição ").append(impressos.toString()).append("\n");
                        if (getPermiteReimprimirExames()) {
                            buf.append("Deseja imprimir novamente? ").append("\n");
                            opcoes = new String[2];
                            opcoes[0] = reimprimirImpressos;
                            opcoes[1] = reimprimirNão;
                        }
                        resposta = Funcoes.showPerguntaOpcoes(Laboratorio.getInstancia(), buf.toString(), opcoes);
                    }
                } else {
                    // Without reprint permission the user is only asked to go on. Agreeing sets
                    // situacao to 1 and refusing sets it to 0.
                    if (contaIncompleto > 0) {
                        final boolean ok = Funcoes.mensagem(this, "Existem exames já impressos na requisição.\n " + RecepcaoUtil.getExameImpresso(getCodigoFilial(), txtCodRequisicao.getText()) + "\nUsuário não possui acesso para reimpressão.\nDeseja imprimir os demais exames?", 4) == 0;
                        situacao = 0;
                        if (ok) {
                            situacao = 1;
                        }
                    }
                }
                // Rows in this situation are always printed, whatever reprint choice was made. It
                // is C when conferencia is enabled and L otherwise.
                String sitExame = "C";
                if (!ParametrosGerais.getConferencia()) {
                    sitExame = "L";
                }
                // exames and materiais are indexed by grid row, so unselected rows leave null
                // gaps. Both arrays keep the same length and alignment for imprimirExames.
                for (int i = 0; i < modeloExame.getRowCount(); i++) {
                    if (modeloExame.getValueAt(i, 5).toString().equals(sitExame)) {
                        exames[i] = (String) modeloExame.getValueAt(i, 0);
                        materiais[i] = String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo());
                    }                    
                    // When none of the branches above filled opcoes, every entry is null and
                    // resposta stays 0, so only rows in the sitExame situation are sent to print.
                    if (opcoes[resposta] != null && opcoes[resposta].equals(reimprimirImpressos)) {
                        if (modeloExame.getValueAt(i, 5).toString().equals("I")) {
                            exames[i] = (String) modeloExame.getValueAt(i, 0);
                            materiais[i] = String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo());
                        }
                    } else if (opcoes[resposta] != null && opcoes[resposta].equals(reimprimirEntregues)) {
                        if (modeloExame.getValueAt(i, 5).equals("E")) {
                            exames[i] = (String) modeloExame.getValueAt(i, 0);
                            materiais[i] = String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo());
                        }
                    } else if (opcoes[resposta] != null && opcoes[resposta].equals(reimprimirTodos)) {                      
                        if (!modeloExame.getValueAt(i, 5).toString().equals("C")) {
                            exames[i] = (String) modeloExame.getValueAt(i, 0);
                            materiais[i] = String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo());
                        }
                    } else if (opcoes[resposta] != null && opcoes[resposta].equals(reimprimirNão)) {
                        if (modeloExame.getValueAt(i, 5).toString().equals("C")) {
                            exames[i] = (String) modeloExame.getValueAt(i, 0);
                            materiais[i] = String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo());
                        }
                    }
                }
                RetornoImpressaoResultados retorno;
                // The reprint flag is true only when a reprint prompt set situacao to 2 and the
                // user still holds reprint permission.
                retorno = ImpressaoResultados.imprimirExames(impressoraSelecionada, getTopLevelAncestor(), getCodigoFilial(), txtCodRequisicao.getText(), situacao == 2 && getPermiteReimprimirExames(), null, exames, materiais, false);
                // atualiza a impressora selecionada
                if (Funcoes.textoVazio(impressoraSelecionada)) {
                    impressoraSelecionada = retorno.getImpressoraSelecionada();
                }
                // The SQL is archived only after printing and the reload succeed; any failure
                // undoes it in the catch below.
                Conexao.arquivaSQL();
                // Reloads the requisition so the grid shows the situations written by the print.
                mostraDadosRequisicao(txtCodRequisicao.getText(), Acesso.getAcesso(Long.parseLong("0200900116")));
            } catch (Exception ex) {
                try {
                    // A failure while undoing is ignored so that the original exception is the one
                    // reported.
                    Conexao.anulaSQL();
                } catch (Exception e) {
                   
                }
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "EntregaResultado");
            }
        }
    }

    /**
     * Does nothing when st is null, the two lists differ in size or they are empty. Values are
     * appended as given, so text values must arrive already quoted, and a blank value becomes SQL
     * null.
     */
    private void updateExameRequisicao(Statement st, String exame, String material, List<String> campos, List<String> valores) throws SQLException {
        if (st != null && campos.size() == valores.size() && campos.size() > 0) {
            final StringBuilder bui = new StringBuilder("update examerequisicao set ");
            boolean gravarHistorico = false;
            String situacao = "";
            String motivoRecoleta = "";
            String justificativaRecoleta = "";

            // Example: campos [exr_situacao, mrc_codigo] with valores ['R', 3] builds "update
            // examerequisicao set exr_situacao = 'R', mrc_codigo = 3". The log below receives
            // situation R and motive 3.
            for (int i = 0; i < campos.size(); i++) {
                bui.append(i > 0 ? ", " : "");
                bui.append(campos.get(i));
                bui.append(" = ");
                bui.append(Funcoes.textoVazio(valores.get(i)) ? "null" : valores.get(i));
                if (campos.get(i).equalsIgnoreCase("exr_situacao")) {
                    gravarHistorico = true;
                    situacao = valores.get(i).replaceAll("'", "");
                }
                if (campos.get(i).equalsIgnoreCase("mrc_codigo")) {
                    motivoRecoleta = valores.get(i).replaceAll("'", "");
                }
                if (campos.get(i).equalsIgnoreCase("exr_motivorecoleta")) {
                    justificativaRecoleta = valores.get(i).replaceAll("'", "");
                }
            }
            bui.append(" where fil_codigo = ");
            bui.append(getCodigoFilial());
            bui.append(" and req_codigo = ");
            // Throws NumberFormatException when the requisition field is not numeric.
            bui.append(Long.parseLong(txtCodRequisicao.getText().trim()));
            bui.append(" and exa_codigo = '");
            bui.append(StringUtil.textoDB(exame));
            bui.append("' and mco_codigo = ");
            bui.append(material);
            // grava o log com o motivo da recoleta quando a situação for R
            if (gravarHistorico && situacao.equalsIgnoreCase("R")) {
                DBUtil.gravaLogSituacaoExameRequisicao(st, getCodigoFilial(), txtCodRequisicao.getText(), exame, material, situacao, false, motivoRecoleta, justificativaRecoleta);
            } else {
                DBUtil.gravaLogSituacaoExameRequisicao(st, getCodigoFilial(), txtCodRequisicao.getText(), exame, material, situacao, false);
            }
            Conexao.executeUpdate(getCodigoFilial(), st, bui.toString());
        }
    }

    private void entregarTodos() {
        if (!temExameParaEntregar()) {
            Funcoes.mensagem(getTopLevelAncestor(), "É necessário imprimir os resultados antes de entregar", 2);
        } else {
            // A positive balance blocks delivery unless the user holds the delivery-with-debt
            // access.
            if (saldo > 0 && !Acesso.getAcesso(ACESSO_ENTREGAR_DEVEDORA)) {
                Funcoes.mensagem(this, "Entrega não autorizada", 2);
                buttonEntregarTodos.grabFocus();
            } else {
                if (!biometriaInformada && ParametrosLocais.existeParametro("biometriaCaptura") && !ParametrosLocais.getParametro("biometriaCaptura").equals("Sem biometria")) {
                    // The loop stops at the first exam requiring biometry that is either verified
                    // or explicitly bypassed, so one confirmation covers every row.
                    for (int i = 0; i < modeloExame.getRowCount(); i++) {
                        DadosExames aux = (DadosExames) modeloExame.getValueAt(i, 9);
                        if (aux.isObrigaBiometriaPaciente()) {
                            if (biometriaPaciente != null) {
                                int resp = Funcoes.mensagem(this, "É necessária a identificação biométrica para entregar o resultado.\nDeseja fazer a leitura da digital do paciente?", 4, true);
                                if (resp == 0) {
                                    if (verificaImpressaoDigital()) {
                                        biometriaInformada = true;
                                        break;
                                    } else {
                                        Funcoes.mensagem(this, "A impressão digital informada não confere com a impressão digital cadastrada para o paciente.", 2);
                                        return;
                                    }
                                } else {
                                    if (Acesso.getAcesso(ACESSO_ENTREGAR_RESULTADO_SEM_IMPRESSAO_DIGITAL_PACIENTE)) {
                                        resp = Funcoes.mensagem(this, "Deseja entregar o resultado sem informar a impressão digital?", 4, false);
                                        if (resp == 0) {
                                            break;
                                        } else {
                                            return;
                                        }
                                    } else {
                                        Funcoes.mensagem(this, "O resultado não pode ser entregado.", 2);
                                        ScreenUtil.requisitarFoco(buttonEntregarTodos);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                // A verified print fills the recipient, so the recipient prompt is skipped.
                String entreguePara = biometriaInformada ? "Paciente - biometria" : "";
                for (int i = 0; i < modeloExame.getRowCount(); i++) {
                    // Only printed rows that have no delivery date yet are delivered.
                    if ((modeloExame.getValueAt(i, 4) == null) && modeloExame.getValueAt(i, 5).toString().equalsIgnoreCase("I")) {
                        if (Funcoes.textoVazio(entreguePara)) {
                            // The recipient is asked once for the whole batch. Cancelling returns
                            // at once, but rows already written by gravarRequisicao stay
                            // delivered.
                            entreguePara = JOptionPane.showInputDialog(this, "Exames entregues para", "Paciente");
                        }
                        if (entreguePara == null) {
                            return;
                        }
                        // An empty answer falls back to "Paciente".
                        if (Funcoes.textoVazio(entreguePara)) {
                            entreguePara = "Paciente";
                        }
                        modeloExame.setValueAt(Variaveis.login, i, 6);
                        modeloExame.setValueAt(new Date(), i, 4);
                        modeloExame.setValueAt(entreguePara, i, 7);
                        modeloExame.setValueAt(new Boolean(true), i, 8);
                        try {
                            gravarRequisicao(i);
                        } catch (SQLException e) {
                            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
                        }
                    }
                }
                // salva as alteracoes, sem limpar os campos quando exibe multiguia
                salvar(!isExibirMultiguia);
                // With multiguia shown the fields are kept and the requisition is reloaded instead
                // of cleared.
                if (isExibirMultiguia) {
                    mostraDadosRequisicao(txtCodRequisicao.getText(), Acesso.getAcesso(Long.parseLong("0200900116")));
                }
                // atualiza a situacao entregue dos exames de cada requisicao da multiguia
                for (int linha = 0; linha < modeloMultiguia.getRowCount(); linha++) {
                    // Each multiguia requisition is refreshed on its own, so one failure does not
                    // stop the others.
                    try {
                        Integer requisicao = getCodigoDaRequisicao(linha);
                        carregarExamesEntregues(requisicao);
                    } catch (EntregaResultadoException e) {
                        ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
                    }
                }
            }
        }
    }
    
}

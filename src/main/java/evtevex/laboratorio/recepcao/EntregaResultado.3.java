package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.integracao.painelsenhas.ChamadaPaciente;
import evtevex.integracao.painelsenhas.InformacaoSenha;
import evtevex.integracao.painelsenhas.LabelSenhaSolicitada;
import evtevex.integracao.painelsenhas.PainelSenhas;
import evtevex.integracao.painelsenhas.SolicitarFila;
import evtevex.integracao.painelsenhas.dto.FilaTotemDTO;
import evtevex.integracao.painelsenhas.dto.SenhaGeradaDTO;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.exception.EntregaResultadoException;
import evtevex.laboratorio.recepcao.util.DadosEntrega;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.laboratorio.recepcao.util.ListaEntregas;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class EntregaResultado extends FrmPadrao implements ActionListener, EstornoCaixaListener, CaixaListener {

    /**
     * Leading zeros are dropped by the parse, so the access code checked is 600000.
     */
    private static final long ACESSO_PAINEL_ATENDIMENTO = Long.parseLong("0000600000");
    private JPanel panelCentro = new JPanel(null);
    private JTable tableExame = new JTable();
    private JTable tableMultiguia = new JTable();
    private JPanel panelBotoesB = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private ModeloGridTable modeloExame = new ModeloGridTable(new String[]{"Código", "Mat.", "Exame", "Previsão", "Entrega", "Sit"});
    private ModeloGridTable modeloMultiguia = new ModeloGridTable(new String[]{"Código", "Data"});
    private final LabelSenhaSolicitada lblSenhaGerada = new LabelSenhaSolicitada(true);
    private JButton buttonNotificacao = new JButton("Notificação");
    private JLabel labelVUsuario = new JLabel();
    private JLabel labelVDataHora = new JLabel();
    private TTextField txtPara = new TTextField(40);
    private TTextField txtCodRequisicao = new TTextField(12, 1);
    private TTextField textFilial = new TTextField(5, 1);
    private TAvisoLabel labelVPaciente = new TAvisoLabel();
    private JLabel labelCamera = new JLabel(ImagemUtils.carregaImagemEvtevex("cam.gif"));
    private ImageIcon fotoPaciente = null;
    private JPanel panelFotoPaciente = new JPanel(new BorderLayout());
    private int codigoPaciente = -1;
    /**
     * This runs during construction, so getCodigoFilial must already answer at that point.
     */
    private ListaEntregas entregasRealizadas = ListaEntregas.criar(Integer.valueOf(getCodigoFilial()));
    private DadosEntrega dadosEntrega = null;
    private int contaEntregue;
    private List<String> entregues;
    private int contaImpresso;
    private List<String> impressos;
    private int contaIncompleto;

    private void painelSenhaSolicitarAtendimento() {
        PainelSenhas painelSenhas = new PainelSenhas();
        if (painelSenhas.contemConfiguracao()) {
            SenhaGeradaDTO senha = painelSenhas.solicitarAtendimento(false);
            if (senha == null) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Não há senhas na fila de atendimento.", 2);
                return;
            }
            InformacaoSenha infoSenha = InformacaoSenha.novaInstancia(Laboratorio.getInstancia(), senha);
            if (infoSenha != null) {
                infoSenha.setVisible(true);
                if (infoSenha.getOK()) {
                    // The confirmed ticket is stored in the shared value before utilizarSenha
                    // reads it.
                    Variaveis.retornoAtendimentoPainelSenhas = senha;
                    utilizarSenha();
                }
            }
        }
    }

    private void painelSenhaSolicitarFila() {
        PainelSenhas painelSenhas = new PainelSenhas();
        if (painelSenhas.contemConfiguracao()) {
            List<FilaTotemDTO> filasTotem = painelSenhas.carregarFilasPorTotem();
            SolicitarFila infoSenha = SolicitarFila.novaInstancia(Laboratorio.getInstancia(), filasTotem);
            if (infoSenha != null) {
                infoSenha.setVisible(true);
                if (infoSenha.getOK()) {
                    utilizarSenha();
                }
            }
        }
    }

    private void painelRepetirUltimaSenha() {
        PainelSenhas painelSenhas = new PainelSenhas();
        if (painelSenhas.contemConfiguracao()) {
            // Passing true asks again for the last ticket. Nothing is stored and the form is not
            // cleared.
            SenhaGeradaDTO senha = painelSenhas.solicitarAtendimento(true);
            if (senha == null) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Não há senhas na fila de atendimento.", 2);
                return;
            }
            InformacaoSenha infoSenha = InformacaoSenha.novaInstancia(Laboratorio.getInstancia(), senha);
            if (infoSenha != null) {
                infoSenha.setVisible(true);
            }
        }
    }

    private void painelChamarPacientePorNome() {
        ChamadaPaciente chamadaPaciente = ChamadaPaciente.novaInstancia(Laboratorio.getInstancia());
        if (!Funcoes.textoVazio(labelVPaciente.getText())) {
            chamadaPaciente.setPaciente(labelVPaciente.getText());
        }
        if (chamadaPaciente != null) {
            chamadaPaciente.setVisible(true);
        }
    }

    private void utilizarSenha() {
        // This reads the shared ticket value, so it must not be null here. A blank identifier
        // leaves the label and the attendance data untouched.
        if (!Funcoes.textoVazio(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador())) {
            lblSenhaGerada.setPreferredSize(new Dimension(150, 20));
            lblSenhaGerada.setSenha(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador());
            lblSenhaGerada.setDataRetirada(Variaveis.retornoAtendimentoPainelSenhas.getDataHora());
            lblSenhaGerada.setVisible(true);
            panelBotoesB.repaint();
            // Attendance data is cleared only after a ticket with an identifier has been shown.
            limpaDadosAtendimento();
        }
    }

    private void removeSenha() {
        lblSenhaGerada.setVisible(false);
        // An empty DTO is stored instead of null because getSenha and utilizarSenha call
        // getIdentificador on it without a null check.
        Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
        panelBotoesB.repaint();
    }

    private String getSenha() {
        StringBuilder senha = new StringBuilder("Utilizar Senha: ");
        senha.append(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador());
        return senha.toString();
    }

    /**
     * This uses the same access code as ACESSO_PAINEL_ATENDIMENTO.
     */
    private boolean possuiAcesso() {
        return Acesso.getAcesso(ACESSO_PAINEL_ATENDIMENTO);
    }

    private void atualizarDadosEntrega() {
        if (!dadosEntregaNulo(dadosEntrega)) {
            String entreguePara = txtPara.getText();
            entregasRealizadas.adicionar(new DadosEntrega(dadosEntrega.getCodigoRequisicao(), dadosEntrega.getCodigoExame(),
                    dadosEntrega.getCodigoMaterial(), dadosEntrega.getAbreviaturaMaterial(),
                    dadosEntrega.getUsuarioEntrega(), entreguePara, dadosEntrega.getDataHora()));

            // Column 1 is matched through its toString against the material abbreviation.
            for (int linha = 0; linha < tableExame.getRowCount(); linha++) {
                // The requisition test does not depend on the row. When the typed requisition
                // differs from the pending delivery, no row is updated, although the delivery is
                // still stored above.
                if (txtCodRequisicao.getText().trim().equals(dadosEntrega.getCodigoRequisicao().toString())
                        && modeloExame.getValueAt(linha, 0).equals(dadosEntrega.getCodigoExame())
                        && modeloExame.getValueAt(linha, 1).toString().equals(dadosEntrega.getAbreviaturaMaterial())) {
                    modeloExame.setValueAt(dadosEntrega.getUsuarioEntrega(), linha, 6);
                    modeloExame.setValueAt(dadosEntrega.getDataHora(), linha, 4);
                    modeloExame.setValueAt(entreguePara, linha, 7);
                    modeloExame.setValueAt(new Boolean(true), linha, 8);

                }
            }
        }
    }

    private boolean dadosEntregaNulo(DadosEntrega d) {
        return d == null;
    }

    /**
     * Throws for a negative row or an empty cell. A non-numeric cell throws NumberFormatException
     * instead.
     */
    private Integer getCodigoDaRequisicao(int linha) throws EntregaResultadoException {
        if (linha > -1) {
            Object value = modeloMultiguia.getValueAt(linha, 0);
            if (value != null) {
                return Integer.valueOf(value.toString());
            }
        }
        throw EntregaResultadoException.linhaInvalidaException();
    }

    private Integer getCodigoDaRequisicaoSelecionada() {
        if (multiguiaFoiSelecionada()) {
            Object value = modeloMultiguia.getValueAt(tableMultiguia.getSelectedRow(), 0);
            if (value != null) {
                return Integer.valueOf(value.toString());
            }
        }
        // With no multiguia row selected, the typed code is used. A blank or non-numeric field
        // throws NumberFormatException.
        return Integer.parseInt(txtCodRequisicao.getText().trim());
    }

    private boolean multiguiaFoiSelecionada() {
        return tableMultiguia.getSelectedRow() != -1;
    }

    private void limpaPanelEntrega() {
        labelVUsuario.setText("");
        labelVDataHora.setText("");
        txtPara.setText("");
    }

    private boolean permiteReimprimir(int linhaSelecionada) {
        return modeloExame.getValueAt(linhaSelecionada, 5).toString().equalsIgnoreCase("I") && !getPermiteReimprimirExames();
    }

    private void atualizarPanelEntrega() {
        int linha = getLinhaSelecionadaExame();
        // While a delivery is pending, the panel is left as it is. Otherwise it is refilled from
        // the stored deliveries, not from the table.
        if (dadosEntregaNulo(dadosEntrega)) {
            if (linhaValida(linha)) {
                Integer requisicao = getCodigoDaRequisicaoSelecionada();
                String exame = getCodigoExame(linha);
                String material = getAbreviaturaMaterial(linha);

                DadosEntrega dados = entregasRealizadas.buscarEntrega(requisicao, exame, material);
                buttonNotificacao.setEnabled(!Funcoes.textoVazio((String) modeloExame.getValueAt(tableExame.getSelectedRow(), 10)));
                if (dados.dadosSaoValidos()) {
                    labelVUsuario.setText(dados.getUsuarioEntrega());
                    labelVDataHora.setText(dados.getDataHoraFormatada());
                    txtPara.setText(dados.getEntreguePara());
                } else {
                    limpaPanelEntrega();
                }
                // The deliver button follows the stored delivery record, whatever the status
                // column shows.
                boolean foiEntregue = dados.dadosSaoValidos();
                atualizarBotaoEntregue(foiEntregue);
            } else {
                limpaPanelEntrega();
            }
        }
    }

    private boolean linhaValida(int linha) {
        return linha > -1;
    }

    private boolean situacaoDoExameSelecionadoPossuiResultado() {
        return getSituacaoExame().equals("I");
    }

    private boolean situacaoDoExameSelecionadoEstaEntregue() {
        return getSituacaoExame().equals("E");
    }

    private String getAbreviaturaMaterial(int linha) {
        return modeloExame.getValueAt(linha, 1).toString();
    }

    private String getCodigoExame(int linha) {
        Object value = modeloExame.getValueAt(linha, 0);
        if (value == null) {
            return "";
        }
        return value.toString();
    }

    private Integer getCodigoMaterial(int linha) {
        int value = ((DadosMaterial) modeloExame.getValueAt(linha, 1)).getCodigo();
        return value;
    }

    private String getDataEntregaExameFormatada(int linha) {
        return formatarData(getDataEntregaExame(linha));
    }

    private Date getDataEntregaExame(int linha) {
        return (Date) modeloExame.getValueAt(linha, 4);
    }

    private String getEntreguePara(int linha) {
        Object value = modeloExame.getValueAt(linha, 7);
        if (value == null) {
            return "";
        }
        return value.toString();
    }

    private String getUsuarioEntrega(int linha) {
        Object value = modeloExame.getValueAt(linha, 6);
        if (value == null) {
            return "";
        }
        return value.toString();
    }

    @Override
    public Registro getDadosPagador() {
        Registro retorno = null;
        // A value of -1 means no patient is loaded, and null is returned without a query.
        if (codigoPaciente > -1) {
            StringBuilder buf = new StringBuilder();
            buf.append(" select COALESCE(pac_nomepagador, pac_nome) as nomePaciente ");
            buf.append("       ,pac_cpfpagador as cpfPagador, pac_cpf as cpfPaciente ");
            buf.append("       ,pac_codigo as codPaciente ");
            buf.append("   from paciente pac ");
            buf.append(" where fil_codigo = ").append(getCodigoFilial());
            // codigoPaciente is an int, so only digits are appended to the SQL text.
            buf.append("   and pac_codigo = ").append(codigoPaciente);

            ResultSet rs = null;
            Statement st = Conexao.getStatement();
            try {
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    retorno = new Registro(rs);
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "EntregaResultado (992)");
                // Any failure has already been shown to the user, and null is returned. The
                // finally block still closes the statement.
                return null;
            } finally {
                Conexao.fecharStatement(st);
            }
        }
        return retorno;
    }

    /**
     * An empty table counts as all printed here, while algumImpresso returns false.
     * impressaoParcial is therefore false for an empty table.
     */
    private boolean todosExamesImpressos() {
        for (int i = 0; i < modeloExame.getRowCount(); i++) {
            if (!modeloExame.getValueAt(i, 5).toString().equalsIgnoreCase("I")) {
                return false;
            }
        }
        return true;
    }

    private boolean algumImpresso() {
        for (int i = 0; i < modeloExame.getRowCount(); i++) {
            if (modeloExame.getValueAt(i, 5).toString().equalsIgnoreCase("I")) {
                return true;
            }
        }
        return false;
    }

    private boolean impressaoParcial() {
        if (!todosExamesImpressos() && algumImpresso()) {
            return true;
        }
        return false;
    }

    private void pesquisarFilial() {
        Hashtable resultado = Pesquisas.filial(getTopLevelAncestor(), false);
        if (resultado != null) {
            textFilial.setText(resultado.get("fil_codigo").toString());
        }
        ScreenUtil.requisitarFoco(textFilial);
    }

    /**
     * The photo panel is removed and emptied right away, but re-added only later on the event
     * thread. The revalidate and repaint below therefore run before the new photo is attached.
     */
    private void showFotoPaciente(final boolean mostrar) {
        panelCentro.remove(panelFotoPaciente);
        panelFotoPaciente.removeAll();

        if (fotoPaciente != null && mostrar) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    // Index 0 is the top of the z-order, so the photo paints over the other
                    // components of panelCentro.
                    panelCentro.add(panelFotoPaciente, 0);
                    // panelCentro has a null layout, so these bounds place the 130x150 photo
                    // directly. Its right edge sits 20 px right of the camera icon's left edge. A
                    // camera at (500, 40) gives a panel at (390, 60) ending at x=520.
                    panelFotoPaciente.setBounds(labelCamera.getX() + 20 - 130, labelCamera.getY() + 20, 130, 150);
                    panelFotoPaciente.add(new JLabel(fotoPaciente), BorderLayout.CENTER);
                }
            });
        }
        panelFotoPaciente.revalidate();
        panelFotoPaciente.repaint();

        panelCentro.revalidate();
        panelCentro.repaint();
    }

    /**
     * This checks every row with the print-button flag off, so only the "nothing to print" check
     * can stop it.
     */
    private int situacaoExames() {
        int[] linhas = new int[modeloExame.getRowCount()];
        for (int i = 0; i < linhas.length; i++) {
            linhas[i] = i;
        }
        return situacaoExames(false, linhas);
    }

    /**
     * Returns 0 to stop, 1 by default, and 2 when the user confirms printing with exams already
     * printed. Only exams whose status is "E", "I" or the expected status are left out of the
     * incomplete count. The expected status is "C" with conference on and "L" without it.
     */
    private int situacaoExames(boolean isButtonImprimir, int... linhas) {
        int retorno = 1;
        String situacao = "C";
        if (!ParametrosGerais.getConferencia()) {
            situacao = "L";
        }
        contaIncompleto = 0;
        contaEntregue = 0;
        entregues = new ArrayList<>();
        contaImpresso = 0;
        impressos = new ArrayList<>();

        for (int i : linhas) {
            if (modeloExame.getValueAt(i, 5).toString().equals("E")) {
                contaEntregue++;
                entregues.add((String) modeloExame.getValueAt(i, 0));
            } else if (modeloExame.getValueAt(i, 5).toString().equals("I")) {
                contaImpresso++;
                impressos.add((String) modeloExame.getValueAt(i, 0));
            } else if (!modeloExame.getValueAt(i, 5).toString().equals(situacao)) {
                contaIncompleto++;
            }
        }
        // This compares against the whole table's row count, not the number of rows passed in.
        // With an empty table 0 equals 0, so the message shows and 0 is returned.
        if (contaIncompleto == modeloExame.getRowCount()) {
            Funcoes.mensagem(this, "Não há exames a serem impressos", 2);
            retorno = 0;
        } else if (contaImpresso > 0 && isButtonImprimir) {
            if (getPermiteReimprimirExames()) {
                if (Funcoes.mensagem(this, "Existe exames já impressos na requisição.\n "
                        + RecepcaoUtil.getExameImpresso(getCodigoFilial(), txtCodRequisicao.getText()) + "\nDeseja imprimir novamente?", 4) == 0) {
                    // With reprint access, declining still returns 1. Without that access,
                    // declining returns 0.
                    retorno = 2;
                } else {
                    retorno = 1;
                }
            } else {
                boolean ok = Funcoes.mensagem(this, "Existem exames já impressos na requisição.\n "
                        + RecepcaoUtil.getExameImpresso(getCodigoFilial(), txtCodRequisicao.getText())
                        + "\nUsuário não possui acesso para reimpressão.\nDeseja imprimir os demais exames?", 4) == 0;
                if (ok) {
                    retorno = 2;
                } else {
                    retorno = 0;
                }
            }
        }
        return retorno;
    }

    private boolean buscaRequisicao() {
        Hashtable resultado = Pesquisas.requisicao(getTopLevelAncestor(), getCodigoFilial(),
                false, Acesso.getAcesso(Long.parseLong("0200900116")),
                Acesso.getAcesso(Long.parseLong("0200500179")));
        boolean retorno = resultado != null;
        if (retorno) {
            // The filial code is optional in the search result, while the requisition code is read
            // without a check.
            if (resultado.containsKey("fil_codigo")) {
                textFilial.setText(resultado.get("fil_codigo").toString());
            }
            txtCodRequisicao.setText(resultado.get("req_codigo").toString());
        }
        // Focus returns to the requisition field even when the search is cancelled.
        txtCodRequisicao.requestFocus();
        return retorno;
    }
}

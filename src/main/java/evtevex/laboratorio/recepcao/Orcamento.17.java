package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.servidor.Cliente;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

/**
 * Quote screen: the table has fixed columns on the left and one price column per selected
 * convênio, rebuilt in mudarColunas each time a new quote picks its convênios.
 */
@SuppressWarnings({"serial", "unchecked"})
public class Orcamento extends FrmPadrao implements ActionListener {
    private final String DADOS_PACIENTE_CLIENTE_PROPRIETARIO = "Dados do " + TRATAMENTO_PESSOA.toLowerCase();
    // Fixed column count is 6 when prices vary by methodology and 5 otherwise. The convênio
    // columns start at this index, so with 5 fixed columns and 3 convênios the table has 8
    // columns.
    public static int QTDE_COLUNAS_FIXAS = ParametrosGerais.getPrecoMetodologia() ? 6 : 5;
    // The methodology column sits at index 5. That index exists only when QTDE_COLUNAS_FIXAS is 6,
    // so it is only written when getPrecoMetodologia() is true.
    private int COLUNA_METODOLOGIA = 5;
    private TTextField textCodigoExame = new TTextField(5);
    private JButton buttonBuscaExame = ComponenteFactory.novoJButton(this, true);
    private JComboBox comboMaterial = new JComboBox();
    private JComboBox comboMetodologia = new JComboBox();
    private JButton buttonOK = ComponenteFactory.novoJButton("OK", this);
    private ModeloGridTable modelo = ParametrosGerais.getPrecoMetodologia()
            ? new ModeloGridTable(new String[]{"#", "Código", "Exame", "Material", "Metodologia"})
            : new ModeloGridTable(new String[]{"#", "Código", "Exame", "Material"});
    private JTable tabela = new JTable(modelo);
    private JLabel labelDataHora = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
    private JLabel labelUsuario = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
    private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
    private JButton buttonEditar = ComponenteFactory.novoJButton("Editar", 'd', this);
    private JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this);
    private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
    private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir \u25bc", 'I', this);
    private JButton buttonRequisicao = ComponenteFactory.novoJButton("Requisição", 'R', this);
    private JButton buttonDadosPaciente = ComponenteFactory.novoJButton(DADOS_PACIENTE_CLIENTE_PROPRIETARIO + '\u25b2', 'D', this);
    private JButton buttonAprovacao = ComponenteFactory.novoJButton("Aprovar", 'p', this);
    private JButton buttonOpcoes = ComponenteFactory.novoJButton("Opções \u25bc", 'O', this);
    private JPanel panelDadosPaciente = ComponenteFactory.novoJPanel(new GridBagLayout(), new TitledBorder(DADOS_PACIENTE_CLIENTE_PROPRIETARIO));
    private TTextField textCodigoPaciente = new TTextField(10, 1);
    private JButton buttonBuscaPaciente = ComponenteFactory.novoJButton(this, true);
    private TTextField textSolicitante = new TTextField(100);
    private TTextFieldTelefone textFone = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    private TTextField textEmail = new TTextField(100);
    private TTextField textContato = new TTextField(80);
    private JLabel labelMedico = new JLabel("Médico:");
    private JComboBox comboConselho = new JComboBox(ConstantesGerais.CONSELHOS);
    private TTextField textCodigoMedico = new TTextField(10, 1);
    private JComboBox comboMedico = new JComboBox(ConstantesGerais.ESTADOS);
    private JButton buttonBuscaMedico = ComponenteFactory.novoJButton(this, true);
    private JLabel labelDescricaoMedico = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
    private TTextField textQuantidadeExame = new TTextField(4, 1);
    private TTextFieldTelefone textFoneContato = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    private JCheckBox checkValor = ComponenteFactory.novoJCheckBox("Mostrar valores para todos os convênios", 't', this);
    private JCheckBox checkCarregaExamesAgrupamento = ComponenteFactory.novoJCheckBox("Carregar exames de agrupamento", 'g', this);
    private TTextField textValidade = new TTextField(20, 4);
    private JTextArea textObservacao = new JTextArea(new TTextAreaDocument(500));
    private JButton buttonBuscaValidade = ComponenteFactory.novoJButton(this, true);
    private String senhaGerada;
    private TTextField textAcrescimo = new TTextField(8, 2, 2);
    private JComboBox comboAcrescimo = new JComboBox(new String[]{"%", "$"});
    private TTextField textDesconto = new TTextField(8, 2, 2);
    private JComboBox comboDesconto = new JComboBox(new String[]{"%", "$"});
    private JLabel labelFormaPagamento = new JLabel("Forma de pagamento:");
    private TTextField textFormaPagamento = new TTextField(5, 1);
    private JButton buttonBuscaForma = ComponenteFactory.novoJButton(this, true);

    // Status 1 enables Novo and Editar. Statuses 2 and 3 enable editing. Only status 3 enables the
    // history item.
    private int status = 1;
    private DadosConvenios[] colunasConvenios = null;

    private boolean orcamentoAprovadoAux = false;

    /**
     * Retorna o código AMB do exame na tabela de preço do convênio.
     *
     * @param filial
     * @param codigoConvenio
     * @param codigoExame
     * @param codigoMaterial
     * @param codigoMetodologia
     * @return código AMB, ou vazio se não encontrado
     */
    private String getCodigoAMBConvenio(String filial, String codigoConvenio, String codigoExame, String codigoMaterial, Integer codigoMetodologia) {
        Statement st = Conexao.getStatement();
        PreparedStatement ps = null;
        String retorno = "";
        try {
            StringBuilder buf = new StringBuilder();
            // The two queries bind different numbers of parameters. Binding from i = 1 below must
            // follow the placeholder order of whichever query is built here.
            boolean precoMetodologia = ParametrosGerais.getPrecoMetodologia();
            if (precoMetodologia) {
                // An empty or null methodology AMB code falls back to the general price table's
                // code. If neither detail row matches, the result is null rather than empty.
                buf.append(" select COALESCE(NULLIF(a.dtm_codamb, ''), dtp.dtp_codamb) as dtp_codamb ");
                buf.append("   from convenios b ");
                buf.append("   left join detalhetabelaprecometodologia a on b.fil_codigo = a.fil_codigo and b.tpe_codigo = a.tpe_codigo and a.exa_codigo = ? and a.mco_codigo = ? and a.met_codigo = ?");
                buf.append("   left join detalhetabelapreco dtp on b.fil_codigo = dtp.fil_codigo and b.tpe_codigo = dtp.tpe_codigo and dtp.exa_codigo = ? and dtp.mco_codigo = ?");
                buf.append("  where b.fil_codigo = ?");
                buf.append("    and b.con_codigo = ?");
            } else {
                buf.append(" select a.dtp_codamb ");
                buf.append("   from convenios b ");
                buf.append("   left join detalhetabelapreco a on b.fil_codigo = a.fil_codigo and b.tpe_codigo = a.tpe_codigo ");
                buf.append("    and a.exa_codigo = ? ");
                buf.append("    and a.mco_codigo = ?");
                buf.append("  where a.fil_codigo = ?");
                buf.append("    and b.con_codigo = ?");
            }

            ps = st.getConnection().prepareStatement(buf.toString());
            int i = 1;
            // Placeholders are bound in order: exam and material, then methodology, then exam and
            // material again for the second join, then filial and convênio.
            ps.setString(i++, codigoExame);
            // Codes arrive as text and are trimmed before parsing. A non-numeric code throws, the
            // error is shown, and the method returns an empty string.
            ps.setLong(i++, Long.parseLong(codigoMaterial.trim()));
            if (precoMetodologia) {
                ps.setObject(i++, codigoMetodologia, Types.INTEGER);
                ps.setString(i++, codigoExame);
                ps.setLong(i++, Long.parseLong(codigoMaterial.trim()));
            }
            ps.setLong(i++, Long.parseLong(filial.trim()));
            ps.setLong(i++, Long.parseLong(codigoConvenio.trim()));

            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                // Only the first row is read. A SQL NULL code comes back as null from getString.
                retorno = rs.getString(1);
            }

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Orcamento (1728)");
        } finally {
            // The prepared statement is created from the connection of st. Both are closed here
            // even when the query fails.
            if (ps != null) {
                Conexao.fecharStatement(ps);
            }
            Conexao.fecharStatement(st);
        }

        return retorno;
    }

    private void cancelar() {
        // An approved quote is discarded without asking. Otherwise a return of 0 from the dialog
        // is taken as confirmation.
        if (orcamentoAprovadoAux
                || Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", 4) == 0) {
            limpaCampos();
            setStatus(1);
            // The generated password is dropped together with the screen data, so the next quote
            // cannot reuse it.
            removeSenha();
            senhaGerada = null;
            ScreenUtil.requisitarFoco(buttonNovo);
        }
    }

    private void mostrarOcultarDadosPaciente() {
        panelDadosPaciente.setVisible(!panelDadosPaciente.isVisible());
        // Revalidate is needed so the layout gives space to the panel, or takes it back, after the
        // visibility change.
        panelDadosPaciente.revalidate();
        panelDadosPaciente.repaint();
        // The arrow on the button is ▲ while the panel is hidden and ▼ while it is shown.
        if (!panelDadosPaciente.isVisible()) {
            buttonDadosPaciente.setText(DADOS_PACIENTE_CLIENTE_PROPRIETARIO + '\u25b2');
        } else {
            buttonDadosPaciente.setText(DADOS_PACIENTE_CLIENTE_PROPRIETARIO + '\u25bc');
        }
    }

    private void novo() {
        // Clearing first keeps data from a previous quote out of the new one, even if the
        // selection dialog is cancelled.
        limpaCampos();
        SelecionaConvenio sc = SelecionaConvenio.novaInstancia(getTopLevelAncestor());
        // If no selection dialog is returned, nothing else happens and the status is left
        // unchanged.
        if (sc != null) {
            sc.setVisible(true);
            if (sc.getOK()
                    && sc.getConvenios() != null) {
                labelDataHora.setText(Funcoes.formataData("dd/MM/yyyy HH:mm", new Date()));
                labelUsuario.setText(evtevex.comum.Variaveis.login);
                textDesconto.setText(Funcoes.formataDecimal(0));
                textAcrescimo.setText(Funcoes.formataDecimal(0));

                List<DadosConvenios> convenios = sc.getConvenios();
                // This must be set before mudarColunas, which sizes the column arrays from it.
                colunasConvenios = convenios.toArray(new DadosConvenios[convenios.size()]);

                // Adiciona valor padrão para o campo de validade
                if (ParametrosGerais.getDiasValidadeOrcamento() > 0) {
                    // The default validity is today plus the configured days, for example 15 days
                    // from the current date. No default is set when the parameter is 0 or less.
                    textValidade.setText(Funcoes.formataData("dd/MM/yyyy", Funcoes.somaDias(new Date(), ParametrosGerais.getDiasValidadeOrcamento())));
                }

                //editar os labels das colunas (nome dos convenios)
                mudarColunas();

                setStatus(2);
                ScreenUtil.requisitarFoco(textCodigoExame);
            } else {
                // Cancelling the dialog, or confirming with no convênio list, returns the screen
                // to the idle state.
                limpaCampos();
                setStatus(1);
            }
        }
    }

    private void mudarColunas() {
        String[] nomeColunas = new String[QTDE_COLUNAS_FIXAS + colunasConvenios.length];
        int[] tamanhoColunas = new int[QTDE_COLUNAS_FIXAS + colunasConvenios.length];
        nomeColunas[0] = "#";
        tamanhoColunas[0] = 35;
        nomeColunas[1] = "Código";
        tamanhoColunas[1] = 55;
        nomeColunas[2] = "Exame";
        // With more than five convênios (for example 5 fixed plus 6 convênios, 11 columns), widths
        // are fixed and the table scrolls. Otherwise the columns are stretched and the exam column
        // gets no fixed width.
        if (tamanhoColunas.length > QTDE_COLUNAS_FIXAS + 5) {
            tamanhoColunas[2] = 150;
            tabela.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        } else {
            tamanhoColunas[2] = 0;
            tabela.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        }
        nomeColunas[3] = "Mat.";
        tamanhoColunas[3] = 60;

        // QTDE somente para filial do tipo "A"
        if (Variaveis.tipoFilialPadrao.equals("A")) {
            nomeColunas[4] = "Qtde";
            tamanhoColunas[4] = 55;
        }

        if (ParametrosGerais.getPrecoMetodologia()) {
            nomeColunas[COLUNA_METODOLOGIA] = "Met.";
            tamanhoColunas[COLUNA_METODOLOGIA] = 50;
        }

        for (int i = 0; i < colunasConvenios.length; i++) {
            // Each convênio's trade name becomes its column header, in the order the dialog
            // returned them.
            nomeColunas[i + QTDE_COLUNAS_FIXAS] = colunasConvenios[i].getFantasia();
            tamanhoColunas[i + QTDE_COLUNAS_FIXAS] = 100;
        }
        modelo.setColumnName(nomeColunas);
        modelo.setColumnSize(tamanhoColunas, tabela);
        tabela.revalidate();
        tabela.repaint();
    }

    public static long getModuloAcesso() {
        return 200100100L;
    }

    public void defineAcessos() {
        buttonImprimir.setVisible(Acesso.getAcesso(200100101L));
        // Requisição needs both the permission and a client instance whose station socket reports
        // getSituacaoBloqueio() as true. The null check must stay before the socket call.
        buttonRequisicao.setVisible(Acesso.getAcesso(200100102L) && Cliente.getInstancia() != null && Cliente.getInstancia().getSocketEstacao().getSituacaoBloqueio());
        buttonDadosPaciente.setVisible(Acesso.getAcesso(200100103L));
        // Permission 200100103 shows save, edit, cancel and patient data together.
        buttonSalvar.setVisible(Acesso.getAcesso(200100103L));
        buttonEditar.setVisible(Acesso.getAcesso(200100103L));
        buttonCancelar.setVisible(Acesso.getAcesso(200100103L));
    }

    private void setStatus(int status) {
        this.status = status;
        // Every status change reapplies the enable and visibility rules, with messages allowed.
        controlaCampos(true);
    }

    private void controlaCampos(boolean isMostrarMensagem) {
        controlaCampos(false, isMostrarMensagem);
    }

    private void controlaCampos(boolean isVisualizandoLog, boolean isMostrarMensagem) {

        // Without permission 200100103, Novo stays enabled in every status, except while viewing
        // the log.
        if (Acesso.getAcesso(200100103L)) {
            buttonNovo.setEnabled(status == 1 && !isVisualizandoLog);
        } else {
            buttonNovo.setEnabled(!isVisualizandoLog);
        }
        buttonEditar.setEnabled(status == 1 && !isVisualizandoLog);
        // This is computed before the flags below because most of them depend on it. It may show a
        // message when isMostrarMensagem is true.
        possuiRequisicao = verificarRequisicao(isMostrarMensagem);
        boolean podeHabilitar = status == 2 || status == 3;
        // An approved quote locks every data field, but cancel, print, options and requisição stay
        // available.
        buttonSalvar.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog);
        buttonCancelar.setEnabled(podeHabilitar && !isVisualizandoLog);
        buttonDadosPaciente.setEnabled(podeHabilitar);
        buttonImprimir.setEnabled(podeHabilitar && !isVisualizandoLog);
        // Requisição is blocked for an already used quote only when the user holds permission
        // 200100104.
        buttonRequisicao.setEnabled(podeHabilitar && (!Acesso.getAcesso(200100104L) || !isUtilizado) && !isVisualizandoLog);
        checkValor.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        checkCarregaExamesAgrupamento.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        textCodigoExame.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        textQuantidadeExame.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao); //QTDE
        buttonBuscaExame.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        comboMaterial.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        buttonOK.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        textAcrescimo.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        comboAcrescimo.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        textDesconto.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        comboDesconto.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        textObservacao.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        textValidade.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        buttonBuscaValidade.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        comboMetodologia.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        // forma de pagamento somente para filial do tipo "A"
        textFormaPagamento.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        buttonBuscaForma.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        textFormaPagamento.setVisible(Variaveis.tipoFilialPadrao.equals("A"));
        buttonBuscaForma.setVisible(Variaveis.tipoFilialPadrao.equals("A"));
        labelFormaPagamento.setVisible(Variaveis.tipoFilialPadrao.equals("A"));
        labelDescFormaPagamento.setVisible(Variaveis.tipoFilialPadrao.equals("A"));

        textCodigoPaciente.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        buttonBuscaPaciente.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        textSolicitante.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        textFone.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        textEmail.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        textContato.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        textFoneContato.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        buttonAprovacao.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog);
        buttonOpcoes.setEnabled(podeHabilitar && !isVisualizandoLog);

        itemHistorico.setEnabled(status == 3 && !isVisualizandoLog);
        menuEnviarEmail.setEnabled(podeHabilitar && !isVisualizandoLog);

        // These menu items follow approval only and ignore the status.
        itemTaxa.setEnabled(!orcamentoAprovadoAux);
        itemAdicionarConvenio.setEnabled(!orcamentoAprovadoAux);

        // With a requisição, the table loses its popup. Otherwise the discount/surcharge popup is
        // attached, for filial type "A" only.
        if (possuiRequisicao) {
            tabela.setComponentPopupMenu(null);
        } else {
            habilitarPopupAcrescimoDesconto();
        }

        // médico
        comboConselho.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        textCodigoMedico.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        buttonBuscaMedico.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        comboMedico.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        // médico somente para filial do tipo "C"
        labelMedico.setVisible(Variaveis.tipoFilialPadrao.equals("C"));
        comboConselho.setVisible(Variaveis.tipoFilialPadrao.equals("C"));
        textCodigoMedico.setVisible(Variaveis.tipoFilialPadrao.equals("C"));
        buttonBuscaMedico.setVisible(Variaveis.tipoFilialPadrao.equals("C"));
        comboMedico.setVisible(Variaveis.tipoFilialPadrao.equals("C"));
        labelDescricaoMedico.setVisible(Variaveis.tipoFilialPadrao.equals("C"));
    }

    private void limpaDadosMedico() {
        comboConselho.setSelectedIndex(0);
        textCodigoMedico.setText("");
        comboMedico.setSelectedIndex(0);
        // A configured default UF replaces the index-0 selection.
        if (!Funcoes.textoVazio(ParametrosGerais.getUfDefault())) {
            comboMedico.setSelectedItem(ParametrosGerais.getUfDefault());
        }
        labelDescricaoMedico.setText("");
        medicoVO = null;
    }

    private void limpaCampos() {
        // Resets everything a loaded or new quote can set, including approval state and convênio
        // columns.
        modelo.clear();
        textCodigoExame.clear();
        labelDescricaoExame.setText("");
        comboMaterial.removeAllItems();
        textDesconto.clear();
        textAcrescimo.clear();
        labelUsuario.setText("");
        labelDataHora.setText("");
        labelCodigo.setText("");
        textObservacao.setText("");
        textValidade.clear();
        textCodigoPaciente.clear();
        labelNomePaciente.setText("");
        textSolicitante.clear();
        textProprietario.clear();
        textFone.clear();
        textFoneContato.clear();
        textEmail.clear();
        textContato.clear();
        textFormaPagamento.clear();
        labelDescFormaPagamento.setText("");
        //Aprovação de orçamentos
        labelOrcamentoAprovado.setText("");
        tabelaRender.removerPinturas();
        panelAprovadoPor.setVisible(false);

        // mudarColunas must not run until novo sets the convênios again, because it reads the
        // array length.
        colunasConvenios = null;

        isUtilizado = false;
        orcamentoSalvo = null;
        textQuantidadeExame.setText("");
        // Assumes the approval panel has at least two child components.
        panelAprovadoPor.getComponents()[1].setVisible(true);

        // Acréscimos/descontos
        taxas.clear();

        // informações da aprovação do orçamento
        usuarioAprovacaoAux = null;
        dataAprovacaoAux = null;
        orcamentoAprovadoAux = false;

        // Cleared before the popup is re-enabled below, so a quote that had a requisição does not
        // leave the table without its menu.
        possuiRequisicao = false;

        habilitarPopupAcrescimoDesconto();

        // Restores the initial column layout after the convênio columns are dropped.
        configuraColunasModeloInicial();
        limpaDadosMedico();
    }

    private void habilitarPopupAcrescimoDesconto() {
        // For other filial types, any popup already on the table is left as it is.
        if (Variaveis.tipoFilialPadrao.equals("A")) {
            tabela.setComponentPopupMenu(menuDescontoAcrescimo);
        }
    }
}

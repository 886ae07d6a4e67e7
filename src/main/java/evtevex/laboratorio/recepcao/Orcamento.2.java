package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.informacao.InfoExame;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.integracao.painelsenhas.LabelSenhaSolicitada;
import evtevex.integracao.painelsenhas.dto.SenhaGeradaDTO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.util.ComponenteUtils;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class Orcamento extends FrmPadrao implements ActionListener {

    /**
     * Static, so every instance shares it, and each montaTela call overwrites it for its filial
     * type. The initializer assumes type "A": 6 fixed columns with price per methodology, 5
     * without; other types get 5 or 4.
     */
    public static int QTDE_COLUNAS_FIXAS = ParametrosGerais.getPrecoMetodologia() ? 6 : 5;
    private int COLUNA_METODOLOGIA = 5;
    /**
     * When true, leaving the discount or surcharge field does not recalculate the total.
     */
    private boolean telaPedidoSenha = false;

    private TTextField textCodigoExame = new TTextField(5);
    private JButton buttonBuscaExame = ComponenteFactory.novoJButton(this, true);
    private JLabel labelDescricaoExame = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
    private JComboBox comboMaterial = new JComboBox<>();
    private JComboBox comboMetodologia = new JComboBox<>();
    private JButton buttonOK = ComponenteFactory.novoJButton("OK", this);
    /**
     * With price per methodology the model gets a fifth visible column, "Metodologia".
     */
    private ModeloGridTable modelo = ParametrosGerais.getPrecoMetodologia()
            ? new ModeloGridTable(new String[]{"#", "Código", "Exame", "Material", "Metodologia"})
            : new ModeloGridTable(new String[]{"#", "Código", "Exame", "Material"});
    private JTable tabela = new JTable(modelo);
    private TabelaRender_ tabelaRender = new TabelaRender_();
    private JLabel labelCodigo = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
    private JLabel labelDataHora = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
    private JLabel labelUsuario = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
    private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
    private JButton buttonEditar = ComponenteFactory.novoJButton("Editar", 'd', this);
    private JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this);
    private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
    private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
    private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir \u25bc", 'I', this);
    private JButton buttonRequisicao = ComponenteFactory.novoJButton("Requisi\u00e7\u00e3o", 'R', this);
    private JButton buttonDadosPaciente = ComponenteFactory
            .novoJButton(DADOS_PACIENTE_CLIENTE_PROPRIETARIO + '\u25b2', 'D', this);
    private JButton buttonAprovacao = ComponenteFactory.novoJButton("Aprovar", 'p', this);
    private JButton buttonOpcoes = ComponenteFactory.novoJButton("Op\u00e7\u00f5es \u25bc", 'O', this);

    private JPanel panelCentro = new JPanel(new GridBagLayout());
    private JPanel panelDadosPaciente = ComponenteFactory.novoJPanel(new GridBagLayout(),
            new TitledBorder(DADOS_PACIENTE_CLIENTE_PROPRIETARIO));
    private TTextField textCodigoPaciente = new TTextField(10, 1);
    private JButton buttonBuscaPaciente = ComponenteFactory.novoJButton(this, true);
    private JLabel labelNomePaciente = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
    private TTextField textSolicitante = new TTextField(100);
    private TTextField textProprietario = new TTextField(100);
    private TTextFieldTelefone textFone = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    private TTextField textEmail = new TTextField(100);
    private TTextField textContato = new TTextField(80);
    private JLabel labelMedico = new JLabel("Médico:");
    /**
     * comboMedico lists ConstantesGerais.ESTADOS and sits beside the registration number.
     */
    private JComboBox comboConselho = new JComboBox<>(ConstantesGerais.CONSELHOS);
    private TTextField textCodigoMedico = new TTextField(10, 1);
    private JComboBox comboMedico = new JComboBox<>(ConstantesGerais.ESTADOS);
    private JButton buttonBuscaMedico = ComponenteFactory.novoJButton(this, true);
    private JLabel labelDescricaoMedico = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
    private TTextField textQuantidadeExame = new TTextField(4, 1);
    private TTextFieldTelefone textFoneContato = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    private JCheckBox checkValor = ComponenteFactory.novoJCheckBox("Mostrar valores para todos os convênios",
            't', this);
    private JCheckBox checkCarregaExamesAgrupamento = ComponenteFactory
            .novoJCheckBox("Carregar exames de agrupamento", 'g', this);
    private JLabel labelOrcamentoAprovado = new JLabel();
    private TTextField textValidade = new TTextField(20, 4);
    private JTextArea textObservacao = new JTextArea(new TTextAreaDocument(500));
    private JButton buttonBuscaValidade = ComponenteFactory.novoJButton(this, true);
    private final LabelSenhaSolicitada lblSenhaGerada = new LabelSenhaSolicitada();

    /**
     * Builds the whole budget screen. ocultarCampos is unboxed, so it must not be null. When true,
     * the screen drops the description bar, print menu items, left-hand buttons, Editar and
     * Salvar, the code/date/user header, the validity/payment/observation rows and the patient
     * data button.
     */
    private void montaTela(Boolean ocultarCampos) {
        setName("Orcamento");
        setLayout(new BorderLayout());
        if (!ocultarCampos) {
            Funcoes.criaBarraDescricao(this, "Orçamentos", "Orçamento de exames por convênios",
                    "recepcao/orcamento.jpg");
        } else {
            // Keeps the NORTH slot filled with an empty panel in place of the description bar.
            JPanel p1 = new JPanel();
            p1.setSize(2, 2);
            add(p1, BorderLayout.NORTH);
        }
        // Type "A" places the methodology column at index 5, other types at 4. Both values are
        // assigned here, before configuraColunasModeloInicial runs.
        if (Variaveis.tipoFilialPadrao.equals("A")) {
            QTDE_COLUNAS_FIXAS = ParametrosGerais.getPrecoMetodologia() ? 6 : 5;
            COLUNA_METODOLOGIA = 5;
        } else {
            QTDE_COLUNAS_FIXAS = ParametrosGerais.getPrecoMetodologia() ? 5 : 4;
            COLUNA_METODOLOGIA = 4;
        }
        ComponenteUtils.novaMascaraTelefone(ParametrosGerais.getMascaraFone(), textFone, textFoneContato);
        ScreenUtil.montaSaidaTextArea(textObservacao);
        textObservacao.setName("textObservacao");
        configuraColunasModeloInicial();
        // The approval panel starts hidden.
        panelAprovadoPor.setVisible(false);
        tabela.setDefaultRenderer(Object.class, tabelaRender);
        tabela.setName("tabela");
        menuProposta.setName("menuProposta");
        // The proposal print item needs access 200100106 and filial type "A", and is left out when
        // fields are hidden.
        if (Acesso.getAcesso(200100106L) && Variaveis.tipoFilialPadrao.equals("A") && !ocultarCampos) {
            menuImprimir.add(menuProposta);
        }
        menuOrcamento.setName("menuOrcamento");
        menuInstrucoesColeta.setName("menuInstrucoesColeta");
        if (!ocultarCampos) {
            menuImprimir.add(menuOrcamento);
            menuImprimir.add(menuInstrucoesColeta);
        }
        menuIdentificacaoColeta.setName("menuIdentificacaoColeta");
        // Collection identification printing is offered only for type "A" with fields shown.
        if (Variaveis.tipoFilialPadrao.equals("A") && !ocultarCampos) {
            menuImprimir.add(menuIdentificacaoColeta);

        }
        // Any exception while checking for a fee leaves itemTaxa with its default visibility.
        try {
            itemTaxa.setName("itemTaxa");
            itemTaxa.setVisible(isExisteTaxa());
        } catch (Exception e2) {
        }
        add(panelCentro, BorderLayout.CENTER);
        GridBagConstraints c;
        JPanel panelBotoes = new JPanel(new GridBagLayout());
        panelBotoes.setName("panelBotoes");
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.WEST;
        gc.weightx = 1.0d;
        // The ticket button and the generated-ticket label join the left button group only for
        // users allowed to request tickets. In hidden mode that group is an empty panel either
        // way.
        if (possuiAcessoSolicitarSenhas()) {
            panelBotoes.add(ocultarCampos ? ComponenteFactory.novoJPanelFlowLayout(0, new JPanel())
                    : ComponenteFactory.novoJPanelFlowLayout(0,
                    new Component[]{buttonImprimir, buttonOpcoes, buttonRequisicao, buttonAprovacao, buttonSenha,
                            lblSenhaGerada}), gc);
        } else {
            panelBotoes.add(ocultarCampos ? ComponenteFactory.novoJPanelFlowLayout(0, new JPanel())
                    : ComponenteFactory.novoJPanelFlowLayout(0,
                    new Component[]{buttonImprimir, buttonOpcoes, buttonRequisicao, buttonAprovacao}), gc);
        }
        gc.gridx = 1;
        gc.anchor = GridBagConstraints.EAST;
        // In hidden mode only Novo, Cancelar and Fechar are placed; Editar and Salvar are left off
        // the screen.
        panelBotoes.add(
                ocultarCampos
                        ? ComponenteFactory.novoJPanelFlowLayout(2,
                        new Component[]{buttonNovo, buttonCancelar, buttonFechar})
                        : ComponenteFactory.novoJPanelFlowLayout(2, new Component[]{buttonNovo, buttonEditar,
                        buttonSalvar, buttonCancelar, buttonFechar}),
                gc);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        // Visibility of the save button at this point decides whether the code/date/user header
        // and the validity, payment and observation rows are built. Changing its visibility later
        // does not add them.
        boolean podeSalvar = buttonSalvar.isVisible();
        buttonSalvar.setName("buttonSalvar");
        if (podeSalvar && !ocultarCampos) {
            // The header spans every entry column: six for type "A", five for the rest.
            if (Variaveis.tipoFilialPadrao.equals("A")) {
                c.gridwidth = 6;
            } else {
                c.gridwidth = 5;
            }
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0d;
            JPanel pSalvar = new JPanel(new GridBagLayout());
            panelCentro.add(pSalvar, c);

            gc = new GridBagConstraints();
            gc.gridx = 0;
            gc.gridy = 0;
            gc.anchor = GridBagConstraints.WEST;

            pSalvar.add(new JLabel("Código:"), gc);
            gc.gridx++;
            labelCodigo.setPreferredSize(new Dimension(70, 20));
            labelCodigo.setMaximumSize(labelCodigo.getPreferredSize());
            labelCodigo.setMinimumSize(labelCodigo.getPreferredSize());
            pSalvar.add(labelCodigo, gc);
            gc.gridx++;
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 1.0d;
            pSalvar.add(new JPanel(), gc);
            gc.fill = GridBagConstraints.NONE;
            gc.weightx = 0.0d;
            gc.gridx++;
            pSalvar.add(new JLabel("Data:"), gc);
            gc.gridx++;
            labelDataHora.setPreferredSize(new Dimension(160, 20));
            labelDataHora.setMaximumSize(labelDataHora.getPreferredSize());
            labelDataHora.setMinimumSize(labelDataHora.getPreferredSize());
            pSalvar.add(labelDataHora, gc);
            gc.gridx++;
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 1.0d;
            pSalvar.add(new JPanel(), gc);
            gc.fill = GridBagConstraints.NONE;
            gc.weightx = 0.0d;
            gc.gridx++;
            pSalvar.add(new JLabel("Usuário:"), gc);
            gc.gridx++;
            labelUsuario.setPreferredSize(new Dimension(140, 20));
            labelUsuario.setMaximumSize(labelUsuario.getPreferredSize());
            labelUsuario.setMinimumSize(labelUsuario.getPreferredSize());
            pSalvar.add(labelUsuario, gc);
            gc.fill = GridBagConstraints.NONE;
            gc.weightx = 0.0d;

            c.gridx = 0;
            c.gridy = 1;
        }
        Dimension d;
        // With price per methodology, exam entry uses three rows. Type "A": exam label, then code
        // + search + description spanning columns 0-4, then labels and material (0), quantity
        // (1-2), methodology (3), OK (4). Other types: code (0), search (1), description (2-4),
        // then material (0-2), methodology (3), OK (4).
        if (ParametrosGerais.getPrecoMetodologia()) {
            c.gridwidth = 1;
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0.0D;
            c.weighty = 0.0D;
            panelCentro.add(ComponenteFactory.novoJLabel("Exame", 'x', null, textCodigoExame), c);
            if (Variaveis.tipoFilialPadrao.equals("A")) {
                JPanel panelExame = new JPanel(new GridBagLayout());
                GridBagConstraints bagConstraints = new GridBagConstraints();
                bagConstraints.fill = GridBagConstraints.WEST;
                bagConstraints.anchor = GridBagConstraints.WEST;
                bagConstraints.gridx = 0;
                bagConstraints.gridy = 0;
                bagConstraints.weightx = 0.0d;
                bagConstraints.weighty = 0.0D;

                c.gridy++;
                textCodigoExame.setPreferredSize(d = new Dimension(70, 20));
                textCodigoExame.setName("textCodigoExame");
                textCodigoExame.setMinimumSize(d);
                panelExame.add(textCodigoExame, bagConstraints);
                bagConstraints.gridx++;
                buttonBuscaExame.setPreferredSize(d = new Dimension(20, 20));
                buttonBuscaExame.setName("buttonBuscaExame");
                buttonBuscaExame.setMinimumSize(d);
                panelExame.add(buttonBuscaExame, bagConstraints);
                c.fill = GridBagConstraints.HORIZONTAL;
                c.weightx = 1.0d;
                c.gridwidth = 5;
                bagConstraints.gridx++;
                bagConstraints.fill = GridBagConstraints.HORIZONTAL;
                bagConstraints.weightx = 1.0d;
                labelDescricaoExame.setPreferredSize(d);
                labelDescricaoExame.setMinimumSize(d);
                panelExame.add(labelDescricaoExame, bagConstraints);
                panelCentro.add(panelExame, c);

                c.gridy++;
                c.gridx = 0;
                c.weightx = 0.0d;
                c.gridwidth = 1;
                panelCentro.add(new JLabel("Material"), c);
                c.gridx++;
                panelCentro.add(new JLabel("Qtde"), c);
                c.gridx += 2;
                panelCentro.add(new JLabel("Metodologia"), c);
                c.gridy++;
                c.gridx = 0;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridwidth = 1;
                c.weightx = 1.0d;
                comboMaterial.setPreferredSize(d = new Dimension(20, 20));
                comboMaterial.setName("comboMaterial");
                comboMaterial.setMinimumSize(d);
                panelCentro.add(comboMaterial, c);

                c.gridwidth = 2;
                c.gridx++;
                c.fill = GridBagConstraints.WEST;
                c.weightx = 0.0d;
                textQuantidadeExame.setPreferredSize(new Dimension(70, 20));
                textQuantidadeExame.setName("textQuantidadeExame");
                textQuantidadeExame.setMinimumSize(new Dimension(70, 20));
                panelCentro.add(textQuantidadeExame, c);
                c.gridx += 2;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.weightx = 1.0d;
            } else {
                c.gridy++;
                textCodigoExame.setPreferredSize(d = new Dimension(70, 20));
                textCodigoExame.setMinimumSize(d);
                textCodigoExame.setName("textCodigoExame");
                panelCentro.add(textCodigoExame, c);
                c.gridx++;
                buttonBuscaExame.setPreferredSize(d = new Dimension(20, 20));
                buttonBuscaExame.setName("buttonBuscaExame");
                buttonBuscaExame.setMinimumSize(d);
                panelCentro.add(buttonBuscaExame, c);
                c.gridx++;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.weightx = 1.0d;
                c.gridwidth = 3;
                labelDescricaoExame.setPreferredSize(d);
                labelDescricaoExame.setMinimumSize(d);
                panelCentro.add(labelDescricaoExame, c);

                c.gridy++;
                c.gridx = 0;
                c.weightx = 0.0d;
                c.gridwidth = 1;
                panelCentro.add(new JLabel("Material"), c);
                c.gridx += 3;
                panelCentro.add(new JLabel("Metodologia"), c);
                c.gridy++;
                c.gridx = 0;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridwidth = 3;
                c.weightx = 1.0d;
                comboMaterial.setPreferredSize(d = new Dimension(20, 20));
                comboMaterial.setName("comboMaterial");
                comboMaterial.setMinimumSize(d);
                panelCentro.add(comboMaterial, c);
                c.gridx += 3;
            }
            // Shared by both branches above, which leave c.gridx at 3 so methodology lands in
            // column 3 and OK in column 4.
            c.gridwidth = 1;
            comboMetodologia.setPreferredSize(d = new Dimension(20, 20));
            comboMetodologia.setName("comboMetodologia");
            comboMetodologia.setMinimumSize(d);
            panelCentro.add(comboMetodologia, c);
            c.gridx++;
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0.0d;
            buttonOK.setPreferredSize(d = new Dimension(40, 20));
            buttonOK.setName("buttonOK");
            buttonOK.setMinimumSize(d);
            panelCentro.add(buttonOK, c);
        } else {
            // Without methodology, the labels share the current row and the inputs take the next
            // one. Type "A" uses six columns: code, search, description, material, quantity, OK.
            // Other types use five, with no quantity field.
            if (Variaveis.tipoFilialPadrao.equals("A")) {
                c.gridwidth = 1;
                c.gridx = 0;
                c.fill = GridBagConstraints.NONE;
                c.weightx = 0.0D;
                c.weighty = 0.0D;
                panelCentro.add(ComponenteFactory.novoJLabel("Exame", 'x', null, textCodigoExame), c);
                c.gridx = 3;
                panelCentro.add(new JLabel("Material"), c);
                c.gridx++;
                panelCentro.add(new JLabel("Qtde"), c);
                textCodigoExame.setPreferredSize(new Dimension(70, 20));
                textCodigoExame.setName("textCodigoExame");
                textCodigoExame.setMinimumSize(textCodigoExame.getPreferredSize());
                textCodigoExame.setMaximumSize(textCodigoExame.getPreferredSize());
                c.gridx = 0;
                c.gridy++;
                panelCentro.add(textCodigoExame, c);

                buttonBuscaExame.setPreferredSize(new Dimension(20, 20));
                buttonBuscaExame.setName("buttonBuscaExame");
                buttonBuscaExame.setMinimumSize(buttonBuscaExame.getPreferredSize());
                buttonBuscaExame.setMaximumSize(buttonBuscaExame.getPreferredSize());
                c.gridx++;
                panelCentro.add(buttonBuscaExame, c);
                c.gridx++;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.weightx = 1.0d;
                labelDescricaoExame.setPreferredSize(new Dimension(100, 20));
                labelDescricaoExame.setMinimumSize(new Dimension(100, 20));
                panelCentro.add(labelDescricaoExame, c);
                c.weightx = 0.0d;
                comboMaterial.setPreferredSize(new Dimension(200, 20));
                comboMaterial.setName("comboMaterial");
                comboMaterial.setMaximumSize(comboMaterial.getPreferredSize());
                comboMaterial.setMinimumSize(comboMaterial.getPreferredSize());
                c.gridx++;
                c.fill = GridBagConstraints.NONE;
                c.weightx = 0.0D;
                panelCentro.add(comboMaterial, c);
                textQuantidadeExame.setPreferredSize(new Dimension(70, 20));
                textQuantidadeExame.setName("textQuantidadeExame");
                textQuantidadeExame.setMinimumSize(new Dimension(70, 20));
                c.gridx++;
                c.weightx = 0.0D;
                panelCentro.add(textQuantidadeExame, c);
                buttonOK.setPreferredSize(new Dimension(40, 20));
                buttonOK.setName("buttonOK");
                buttonOK.setMaximumSize(buttonOK.getPreferredSize());
                buttonOK.setMinimumSize(buttonOK.getPreferredSize());
                c.gridx++;
                panelCentro.add(buttonOK, c);
            } else {
                c.gridwidth = 1;
                c.fill = GridBagConstraints.NONE;
                c.weightx = 0.0D;
                c.weighty = 0.0D;
                panelCentro.add(ComponenteFactory.novoJLabel("Exame", 'x', null, textCodigoExame), c);
                c.gridx = 3;
                panelCentro.add(new JLabel("Material"), c);
                textCodigoExame.setPreferredSize(new Dimension(70, 20));
                textCodigoExame.setName("textCodigoExame");
                textCodigoExame.setMinimumSize(textCodigoExame.getPreferredSize());
                textCodigoExame.setMaximumSize(textCodigoExame.getPreferredSize());
                c.gridx = 0;
                c.gridy++;
                panelCentro.add(textCodigoExame, c);

                buttonBuscaExame.setPreferredSize(new Dimension(20, 20));
                buttonBuscaExame.setName("buttonBuscaExame");
                buttonBuscaExame.setMinimumSize(buttonBuscaExame.getPreferredSize());
                buttonBuscaExame.setMaximumSize(buttonBuscaExame.getPreferredSize());
                c.gridx = 1;
                panelCentro.add(buttonBuscaExame, c);
                c.gridx = 2;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.weightx = 1.0d;
                labelDescricaoExame.setPreferredSize(new Dimension(100, 20));
                labelDescricaoExame.setMinimumSize(new Dimension(100, 20));
                panelCentro.add(labelDescricaoExame, c);
                comboMaterial.setPreferredSize(new Dimension(200, 20));
                comboMaterial.setName("comboMaterial");
                comboMaterial.setMaximumSize(comboMaterial.getPreferredSize());
                comboMaterial.setMinimumSize(comboMaterial.getPreferredSize());
                c.gridx = 3;
                c.fill = GridBagConstraints.NONE;
                c.weightx = 0.0D;
                panelCentro.add(comboMaterial, c);
                buttonOK.setPreferredSize(new Dimension(40, 20));
                buttonOK.setName("buttonOK");
                buttonOK.setMaximumSize(buttonOK.getPreferredSize());
                buttonOK.setMinimumSize(buttonOK.getPreferredSize());
                c.gridx = 4;
                panelCentro.add(buttonOK, c);
            }
        }
        comboMaterial.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // JComboBox fires DESELECTED and SELECTED on each change. Filtering on SELECTED
                // loads methodologies once per new material, and only when price per methodology
                // is on.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    if (ParametrosGerais.getPrecoMetodologia()) {
                        buscaMetodologias(textCodigoExame.getText(), (MaterialColetaVO) comboMaterial.getSelectedItem());
                    }
                }
            }
        });
        c.gridy++;
        c.gridx = 0;
        // Six columns only for type "A" without methodology, matching the six-column entry row
        // built above; every other layout uses five.
        if (!ParametrosGerais.getPrecoMetodologia() && Variaveis.tipoFilialPadrao.equals("A")) {
            c.gridwidth = 6;
        } else {
            c.gridwidth = 5;
        }
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0D;
        c.weighty = 1.0D;
        panelCentro.add(new JScrollPane(tabela), c);
        c.gridy++;
        c.weighty = 0.0D;
        c.weightx = 1.0D;
        if (!ParametrosGerais.getPrecoMetodologia() && Variaveis.tipoFilialPadrao.equals("A")) {
            c.gridwidth = 6;
        } else {
            c.gridwidth = 5;
        }
        c.fill = GridBagConstraints.HORIZONTAL;
        textDesconto.setPreferredSize(new Dimension(70, 20));
        textDesconto.setName("textDesconto");
        textDesconto.setMaximumSize(new Dimension(70, 20));
        textDesconto.setMinimumSize(new Dimension(70, 20));
        comboDesconto.setPreferredSize(new Dimension(40, 20));
        comboDesconto.setName("comboDesconto");
        comboDesconto.setMaximumSize(new Dimension(40, 20));
        comboDesconto.setMinimumSize(new Dimension(40, 20));
        textAcrescimo.setPreferredSize(new Dimension(70, 20));
        textAcrescimo.setName("textAcrescimo");
        textAcrescimo.setMaximumSize(new Dimension(70, 20));
        textAcrescimo.setMinimumSize(new Dimension(70, 20));
        comboAcrescimo.setPreferredSize(new Dimension(40, 20));
        comboAcrescimo.setName("comboAcrescimo");
        comboAcrescimo.setMaximumSize(new Dimension(40, 20));
        comboAcrescimo.setMinimumSize(new Dimension(40, 20));
        JPanel p = new JPanel(new BorderLayout()),
                panelAcrescimo = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, 0, 0, new Component[]{
                        new JLabel("Acréscimo:"), textAcrescimo, comboAcrescimo
                }),
                panelDesconto = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, 0, 0, new Component[]{
                        new JLabel("Desconto:"), textDesconto, comboDesconto
                });
        if (!ocultarCampos) {
            p.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, buttonDadosPaciente),
                    BorderLayout.WEST);
        }
        p.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[]{
                    panelAcrescimo, new JLabel("    "), panelDesconto
                }), BorderLayout.EAST);
        panelCentro.add(p, c);
        c.gridy++;
        // The patient data panel gets its grid row now but starts hidden. Its height comes from
        // getAlturaPainelDadosPaciente.
        panelDadosPaciente.setPreferredSize(new Dimension(100, getAlturaPainelDadosPaciente()));
        panelDadosPaciente.setMinimumSize(panelDadosPaciente.getPreferredSize());
        panelDadosPaciente.setVisible(false);
        panelCentro.add(panelDadosPaciente, c);

        /* painel de validade e forma pagamento */
        if (podeSalvar && !ocultarCampos) {
            JPanel panelValidade = new JPanel(new GridBagLayout());
            c.gridy++;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0d;
            panelCentro.add(panelValidade, c);
            GridBagConstraints gv = new GridBagConstraints();
            gv.gridx = 0;
            gv.gridy = 0;
            gv.anchor = GridBagConstraints.WEST;
            gv.weightx = 0.0d;
            gv.fill = GridBagConstraints.NONE;

            textValidade.setPreferredSize(new Dimension(100, 20));
            textValidade.setName("textValidade");
            textValidade.setMinimumSize(textValidade.getPreferredSize());
            textValidade.setMaximumSize(textValidade.getPreferredSize());
            buttonBuscaValidade.setPreferredSize(new Dimension(20, 20));
            buttonBuscaValidade.setName("buttonBuscaValidade");
            buttonBuscaValidade.setMinimumSize(buttonBuscaValidade.getPreferredSize());
            buttonBuscaValidade.setMaximumSize(buttonBuscaValidade.getPreferredSize());

            panelValidade.add(new JLabel("Validade:"), gv);
            gv.gridx++;
            panelValidade.add(textValidade, gv);
            gv.gridx++;
            panelValidade.add(buttonBuscaValidade, gv);
            gv.gridx++;
            gv.weightx = 1d;
            gv.fill = GridBagConstraints.HORIZONTAL;
            panelValidade.add(new JPanel(), gv);
            gv.weightx = 0d;
            gv.fill = GridBagConstraints.NONE;

            textFormaPagamento.setPreferredSize(new Dimension(80, 20));
            textFormaPagamento.setName("textFormaPagamento");
            textFormaPagamento.setMinimumSize(textFormaPagamento.getPreferredSize());

            labelDescFormaPagamento.setPreferredSize(new Dimension(130, 20));
            labelDescFormaPagamento.setMinimumSize(labelDescFormaPagamento.getPreferredSize());

            buttonBuscaForma.setPreferredSize(new Dimension(20, 20));
            buttonBuscaForma.setName("buttonBuscaForma");
            buttonBuscaForma.setMinimumSize(buttonBuscaValidade.getPreferredSize());

            gv.gridx++;
            panelValidade.add(labelFormaPagamento, gv);
            gv.gridx++;
            panelValidade.add(textFormaPagamento, gv);
            gv.gridx++;
            panelValidade.add(buttonBuscaForma, gv);
            gv.weightx = 1.0d;
            gv.fill = GridBagConstraints.HORIZONTAL;
            gv.gridx++;
            panelValidade.add(labelDescFormaPagamento, gv);

            c.gridy++;
            c.gridx = 0;
            panelCentro.add(new JLabel("Observação:"), c);
            c.gridy++;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0d;
            JScrollPane scroll = new JScrollPane(textObservacao);
            scroll.setPreferredSize(new Dimension(100, 60));
            scroll.setMinimumSize(scroll.getPreferredSize());
            panelCentro.add(scroll, c);
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0.0d;
        }
        // aprovacao orcamento
        buttonAprovadoPor.setPreferredSize(new Dimension(200, 20));
        buttonAprovadoPor.setName("buttonAprovadoPor");
        buttonAprovadoPor.setMinimumSize(new Dimension(200, 20));
        panelAprovadoPor.add(labelOrcamentoAprovado);
        panelAprovadoPor.add(buttonAprovadoPor);
        c.gridy++;
        panelCentro.add(panelAprovadoPor, c);
        checkValor.setName("checkValor");

        JPanel panelValorSenha = new JPanel(new GridBagLayout());
        GridBagConstraints gridValorSenha = new GridBagConstraints();
        gridValorSenha.gridx = 0;
        gridValorSenha.gridy = 0;
        gridValorSenha.anchor = GridBagConstraints.WEST;
        gridValorSenha.fill = GridBagConstraints.HORIZONTAL;
        gridValorSenha.weightx = 1;
        panelValorSenha.add(checkValor, gridValorSenha);

        // The "load grouping exams" checkbox is placed, on a second row under checkValor, only for
        // filial types "C" and "V".
        if (Variaveis.tipoFilialPadrao.equals("C") || Variaveis.tipoFilialPadrao.equals("V")) {
            gridValorSenha.gridy++;
            panelValorSenha.add(checkCarregaExamesAgrupamento, gridValorSenha);
            checkCarregaExamesAgrupamento.setName("checkCarregaExamesAgrupamento");
        }

        gridValorSenha.gridx++;
        gridValorSenha.gridy = 0;
        gridValorSenha.anchor = GridBagConstraints.EAST;
        gridValorSenha.fill = GridBagConstraints.VERTICAL;
        gridValorSenha.weightx = 0;
        gridValorSenha.weighty = 1;
        // The ticket label sits in column 1 spanning both rows, so it stays aligned whether or not
        // the second checkbox is present.
        gridValorSenha.gridheight = 2;
        // The generated-ticket label starts hidden.
        lblSenhaGerada.setVisible(false);
        panelValorSenha.add(lblSenhaGerada, gridValorSenha);

        c.gridy++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0d;
        panelCentro.add(panelValorSenha, c);
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0d;

        c.gridy++;
        panelCentro.add(montaPainelLegenda(), c);
        c.gridy++;
        c.gridx = 0;
        c.weighty = 0.0D;
        c.weightx = 1.0d;
        // The button bar always spans six columns, whatever the filial type.
        c.gridwidth = 6;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelCentro.add(panelBotoes, c);
        /* montagem do painel que apresenta dados do paciente */
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.anchor = GridBagConstraints.WEST;
        // The first caption depends on the filial type: "V" shows Animal, "A" shows Empresa, any
        // other shows Paciente.
        panelDadosPaciente
                .add(new JLabel(Variaveis.tipoFilialPadrao.equals("V") ? "Animal:"
                        : (Variaveis.tipoFilialPadrao.equals("A") ? "Empresa:" : "Paciente:")), gc);
        gc.gridx++;
        textCodigoPaciente.setPreferredSize(new Dimension(70, 20));
        textCodigoPaciente.setMaximumSize(textCodigoPaciente.getPreferredSize());
        textCodigoPaciente.setMinimumSize(textCodigoPaciente.getPreferredSize());
        textCodigoPaciente.setName("textCodigoPaciente");
        panelDadosPaciente.add(textCodigoPaciente, gc);
        buttonBuscaPaciente.setPreferredSize(new Dimension(20, 20));
        buttonBuscaPaciente.setMaximumSize(buttonBuscaPaciente.getPreferredSize());
        buttonBuscaPaciente.setMinimumSize(buttonBuscaPaciente.getPreferredSize());
        buttonBuscaPaciente.setName("buttonBuscaPaciente");
        gc.gridx++;
        panelDadosPaciente.add(buttonBuscaPaciente, gc);
        labelNomePaciente.setPreferredSize(new Dimension(100, 20));
        labelNomePaciente.setMinimumSize(labelNomePaciente.getPreferredSize());
        gc.gridx++;
        gc.weightx = 1.0d;
        gc.fill = GridBagConstraints.HORIZONTAL;
        panelDadosPaciente.add(labelNomePaciente, gc);
        gc.gridx = 0;
        gc.gridy++;
        gc.fill = GridBagConstraints.NONE;
        gc.weightx = 0.0d;
        panelDadosPaciente
                .add(new JLabel(Variaveis.tipoFilialPadrao.equals("V") ? "Proprietário:" : "Solicitante:"), gc);
        textSolicitante.setPreferredSize(new Dimension(100, 20));
        textSolicitante.setName("textSolicitante");
        textSolicitante.setMinimumSize(textSolicitante.getPreferredSize());
        textProprietario.setPreferredSize(new Dimension(100, 20));
        textProprietario.setName("textProprietario");
        textProprietario.setMinimumSize(textSolicitante.getPreferredSize());
        gc.gridx++;
        gc.weightx = 1.0d;
        gc.gridwidth = 3;
        gc.fill = GridBagConstraints.HORIZONTAL;


        // For type "V" the first row holds the owner field, and textSolicitante moves to an extra
        // "Nome animal" row. Other types put textSolicitante directly on the Solicitante row.
        if (Variaveis.tipoFilialPadrao.equals("V")) {
            panelDadosPaciente.add(textProprietario, gc);
            gc.gridx = 0;
            gc.gridy++;
            gc.fill = GridBagConstraints.NONE;
            gc.weightx = 0.0d;
            gc.gridwidth = 1;
            panelDadosPaciente.add(new JLabel("Nome animal:"), gc);
            gc.gridx++;
            gc.weightx = 1.0d;
            gc.gridwidth = 3;
            gc.fill = GridBagConstraints.HORIZONTAL;
        }


        panelDadosPaciente.add(textSolicitante, gc);
        gc.gridx = 0;
        gc.anchor = GridBagConstraints.WEST;
        gc.gridy++;
        gc.weightx = 0.0d;
        gc.gridwidth = 1;
        gc.fill = GridBagConstraints.NONE;
        panelDadosPaciente.add(new JLabel("Fone:"), gc);
        gc.gridx++;
        gc.weightx = 1.0d;
        gc.gridwidth = 3;
        gc.fill = GridBagConstraints.HORIZONTAL;
        textFone.setPreferredSize(new Dimension(120, 20));
        textFone.setName("textFone");
        textFone.setMaximumSize(textFone.getPreferredSize());
        textFone.setMinimumSize(textFone.getPreferredSize());
        textEmail.setPreferredSize(new Dimension(200, 20));
        textEmail.setName("textEmail");
        textEmail.setMinimumSize(textEmail.getPreferredSize());
        JPanel pp = new JPanel(new GridBagLayout());
        GridBagConstraints gg = new GridBagConstraints();
        gg.gridx = 0;
        gg.gridy = 0;
        gg.anchor = GridBagConstraints.WEST;
        pp.add(textFone, gg);
        gg.gridx++;
        pp.add(new JLabel("    E-mail:"), gg);
        gg.gridx++;
        gg.fill = GridBagConstraints.HORIZONTAL;
        gg.weightx = 1.0d;
        pp.add(textEmail, gg);
        // A small preferred width lets the GridBag cell stretch this row to the panel width
        // instead of taking it from the children.
        pp.setPreferredSize(new Dimension(100, 20));
        panelDadosPaciente.add(pp, gc);
        gc.gridx = 0;
        gc.anchor = GridBagConstraints.WEST;
        gc.gridy++;
        gc.weightx = 0.0d;
        gc.gridwidth = 1;
        gc.fill = GridBagConstraints.NONE;
        panelDadosPaciente.add(new JLabel("Contato:"), gc);
        gc.gridx++;
        gc.weightx = 1.0d;
        gc.gridwidth = 3;
        gc.fill = GridBagConstraints.HORIZONTAL;
        textFoneContato.setPreferredSize(new Dimension(120, 20));
        textFoneContato.setName("textFoneContato");
        textFoneContato.setMaximumSize(textFoneContato.getPreferredSize());
        textFoneContato.setMinimumSize(textFoneContato.getPreferredSize());
        textContato.setPreferredSize(new Dimension(200, 20));
        textContato.setName("textContato");
        textContato.setMinimumSize(textEmail.getPreferredSize());
        pp = new JPanel(new GridBagLayout());
        gg = new GridBagConstraints();
        gg.gridx = 0;
        gg.gridy = 0;
        gg.anchor = GridBagConstraints.WEST;
        gg.fill = GridBagConstraints.HORIZONTAL;
        gg.weightx = 1.0d;
        pp.add(textContato, gg);
        gg.gridx++;
        gg.fill = GridBagConstraints.NONE;
        gg.weightx = 0.0d;
        pp.add(new JLabel("    Fone:"), gg);
        gg.gridx++;
        pp.add(textFoneContato, gg);
        pp.setPreferredSize(new Dimension(100, 20));
        panelDadosPaciente.add(pp, gc);
        gc.gridx = 0;
        gc.gridy++;
        gc.weightx = 0.0d;
        gc.gridwidth = 1;
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.NONE;
        panelDadosPaciente.add(labelMedico, gc);
        gc.gridx++;
        gc.gridwidth = 4;
        gc.fill = GridBagConstraints.HORIZONTAL;
        JPanel panelMedico = new JPanel(new GridBagLayout());
        panelDadosPaciente.add(panelMedico, gc);
        gg = new GridBagConstraints();
        gg.gridx = 0;
        gg.gridy = 0;
        gg.anchor = GridBagConstraints.WEST;
        gg.fill = GridBagConstraints.NONE;
        comboConselho.setPreferredSize(new Dimension(76, 20));
        comboConselho.setMaximumSize(comboConselho.getPreferredSize());
        comboConselho.setMinimumSize(comboConselho.getPreferredSize());
        comboConselho.setName("comboConselho");
        panelMedico.add(comboConselho, gg);
        gg.gridx++;
        textCodigoMedico.setPreferredSize(new Dimension(70, 20));
        textCodigoMedico.setMaximumSize(textCodigoMedico.getPreferredSize());
        textCodigoMedico.setMinimumSize(textCodigoMedico.getPreferredSize());
        panelMedico.add(textCodigoMedico, gg);
        textCodigoMedico.setName("textCodigoMedico");
        gg.gridx++;
        comboMedico.setPreferredSize(new Dimension(46, 20));
        comboMedico.setMaximumSize(comboMedico.getPreferredSize());
        comboMedico.setMinimumSize(comboMedico.getPreferredSize());
        panelMedico.add(comboMedico, gg);
        comboMedico.setName("comboMedico");
        gg.gridx++;
        buttonBuscaMedico.setPreferredSize(new Dimension(20, 20));
        buttonBuscaMedico.setMaximumSize(buttonBuscaMedico.getPreferredSize());
        buttonBuscaMedico.setMinimumSize(buttonBuscaMedico.getPreferredSize());
        buttonBuscaMedico.setName("buttonBuscaMedico");
        panelMedico.add(buttonBuscaMedico, gg);
        gg.gridx++;
        gg.weightx = 1.0d;
        gg.fill = GridBagConstraints.HORIZONTAL;
        labelDescricaoMedico.setPreferredSize(new Dimension(100, 20));
        labelDescricaoMedico.setMinimumSize(labelDescricaoMedico.getPreferredSize());
        panelMedico.add(labelDescricaoMedico, gg);
        gc.gridx = 0;
        gc.gridy++;
        gc.gridwidth = 4;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0d;
        gc.weighty = 1.0d;
        // Trailing filler takes the leftover vertical space so the rows above stay at the top.
        panelDadosPaciente.add(new JPanel(), gc);
        // The form-wide upper-case setting comes first. The e-mail and exam code overrides that
        // follow are applied after it, so they are the last setting each field receives.
        Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
        textEmail.setUpperCase(false);
        textEmail.setName("textEmail");
        ScreenUtil.setBorda(new Component[]{labelDescFormaPagamento}, new TitledBorder(""));
        boolean acessoOcultar = Acesso.getAcesso(200100108L);
        // Users with access 200100108 do not see the "show values for all agreements" checkbox.
        checkValor.setVisible(!acessoOcultar);
        textCodigoExame.setUpperCase(true);
        setStatus(1);
        textCodigoPaciente.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Unlike the exam code, the patient lookup runs on every focus loss, temporary
                // ones included.
                buscaPaciente();
            }
        });
        textCodigoExame.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Temporary focus loss, such as switching windows or opening a popup, does not
                // trigger the exam lookup. Only a permanent move out of the field does.
                if (!e.isTemporary()) {
                    buscaExame(true);
                }
            }
        });
        textDesconto.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // While telaPedidoSenha is true, leaving the discount field does not recalculate
                // the total.
                if (!telaPedidoSenha) {
                    calcularTotal();
                }
            }
        });
        comboDesconto.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Changing the discount type recalculates immediately and stores the choice in the
                // user's settings.
                calcularTotal();
                gravaConfiguracoesUsuario();
            }
        });
        textQuantidadeExame.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Each focus gain resets the quantity to 1 and selects it, so typing replaces it
                // and an earlier value does not survive re-entering the field.
                textQuantidadeExame.setText("1");
                textQuantidadeExame.selectAll();
            }
        });
        textFormaPagamento.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (!e.isTemporary()) {
                    // Payment method lookup runs on permanent focus loss only, as for the exam
                    // code.
                    buscaFormaPagamento(textFormaPagamento.getText());
                }
            }
        });
        menuDescontoAcrescimo.addPopupMenuListener(new PopupMenuListener() {

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Discount and surcharge actions are enabled only for a selected row above the
                // "Total" row, so the total line itself can never be targeted.
                int linhaTotal = pesquisaPosicaoLinha("Total");
                menuAplicarDesconto.setEnabled(tabela.getSelectedRow() > -1 && tabela.getSelectedRow() < linhaTotal);
                menuRemoverDesconto.setEnabled(tabela.getSelectedRow() > -1 && tabela.getSelectedRow() < linhaTotal);
                menuAplicarAcrescimo.setEnabled(tabela.getSelectedRow() > -1 && tabela.getSelectedRow() < linhaTotal);
                menuRemoverAcrescimo.setEnabled(tabela.getSelectedRow() > -1 && tabela.getSelectedRow() < linhaTotal);
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }
        });
        habilitarPopupAcrescimoDesconto();

        textAcrescimo.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Same rule as for the discount field: no recalculation while telaPedidoSenha is
                // true.
                if (!telaPedidoSenha) {
                    calcularTotal();
                }
            }
        });
        comboAcrescimo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                calcularTotal();
                gravaConfiguracoesUsuario();
            }
        });
        tabela.setName("tabela");
        tabela.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    int pos = pesquisaPosicaoLinha("Total");
                    if (tabela.getRowCount() > 2 && tabela.getSelectedRow() > -1
                            && tabela.getSelectedRow() < pos) {
                        // Removes the selected exam row only while at least one other exam remains
                        // and the selection is above the "Total" row. With exams at rows 0, 1 and
                        // 2 and Total at 3, deleting row 1 moves Total to row 2. The loop below
                        // then rewrites column 0 as "1" and "2" for rows 0 and 1 and stops at i ==
                        // pos - 1, where Total now sits.
                        modelo.removeLine(tabela.getSelectedRow());
                        for (int i = 0; i < tabela.getRowCount(); i++) {
                            if (i == pos - 1) {
                                break;
                            }
                            modelo.setValueAt(String.valueOf(i + 1), i, 0);
                        }
                        calcularTotal();
                    } else if (tabela.getSelectedRow() < pos && tabela.getRowCount() <= 2) {
                        modelo.clear();
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    // Space opens the per-row discount menu only for filial type "A".
                    if (Variaveis.tipoFilialPadrao.equals("A")) {
                        mostrarMenuDesconto(tabela.getSelectedRow());
                    }
                }
            }
        });
        tabela.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The row's ExameMatColetaVO is read from column index getColumnCount(), one past
                // the last visible column, so every row must carry its VO in that slot.
                ExameMatColetaVO vo = tabela.getSelectedRow() >= 0
                        ? (ExameMatColetaVO) modelo.getValueAt(tabela.getSelectedRow(), modelo.getColumnCount())
                        : null;
                // Only a click on column 3 (Material) of a row with non-blank collection
                // instructions opens the instructions dialog.
                if (tabela.getSelectedColumn() == 3 && vo != null && vo.getInstrucoesColeta() != null
                        && !Funcoes.textoVazio(vo.getInstrucoesColeta())) {
                    OrcamentoInstrucoesColeta instrucao = OrcamentoInstrucoesColeta
                            .novaInstancia((Window) getTopLevelAncestor(), vo);
                    instrucao.setVisible(true);
                    // Printing runs only when the dialog reports OK. The dialog is hidden after a
                    // successful print; an SQLException shows the error and skips that
                    // setVisible(false).
                    if (instrucao.isOk()) {
                        try {
                            imprimirInstrucaoColetaSelecionada();
                            instrucao.setVisible(false);
                        } catch (SQLException e1) {
                            ErrorLogger.mostraMensagem(Orcamento.this,
                                    "Erro ao imprimir instruções de coleta.\n" + e1.getMessage(), e1.getStackTrace());
                        }
                    }
                }
            }
        });

        // Ctrl+H, fired on key release, opens exam information. Exam data is filled only when the
        // table has focus and a row above "Total" is selected. The top-level ancestor must be a
        // JFrame for the casts here to succeed.
        ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_MASK, true),
                "TELA_INFORMACAO_EXAME", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        InfoExame info = new InfoExame((JFrame) getTopLevelAncestor());
                        int linhaTotal = pesquisaPosicaoLinha("Total");
                        if (tabela.hasFocus() && tabela.getSelectedRow() > -1 && tabela.getSelectedRow() < linhaTotal) {
                            ExameMatColetaVO vo = (ExameMatColetaVO) modelo.getValueAt(tabela.getSelectedRow(), modelo.getColumnCount());
                            try {
                                DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, vo.getMaterial().getCodigo().intValue());
                                DadosExames dadosExame = ExameUtil.getDadosExame(Variaveis.filialPadrao, vo.getExame().getCodigo(), dadosMaterial);
                                DadosConvenios convenio = null;
                                // More than one agreement column asks the user to pick one, and
                                // cancelling leaves convenio null. Exactly one is used directly;
                                // none leaves it null.
                                if (colunasConvenios.length > 1) {
                                    NovoEscolheConvenio ec = new NovoEscolheConvenio((JFrame) getTopLevelAncestor(), "Selecionando convênio");
                                    ec.setTipo(3);
                                    ec.setConvenios(colunasConvenios);
                                    ec.setVisible(true);
                                    if (ec.getOK() && ec.getPosicaoSelecionada() > -1) {
                                        convenio = colunasConvenios[ec.getPosicaoSelecionada()];
                                    }
                                } else if (colunasConvenios.length == 1) {
                                    convenio = colunasConvenios[0];
                                }
                                // On SQLException the catch below leaves the dialog without exam
                                // data, but it still opens.
                                info.setExame(dadosExame, dadosMaterial, convenio);
                            } catch (SQLException e1) {

                            }
                        }
                        info.setVisible(true);
                    }
                });
        // Toggling either checkbox saves the user's settings at once.
        checkValor.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                gravaConfiguracoesUsuario();
            }
        });
        checkCarregaExamesAgrupamento.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                gravaConfiguracoesUsuario();
            }
        });
        itemHistorico.setName("itemHistorico");
        menuOpcoes.add(itemHistorico);
        menuEnviarEmail.setName("menuEnviarEmail");
        // Sending e-mail needs access 200100107. Types other than "A" get the budget-specific
        // label; type "A" keeps the item's own text.
        if (Acesso.getAcesso(200100107L)) {
            if (!Variaveis.tipoFilialPadrao.equals("A")) {
                menuEnviarEmail.setText("Enviar e-mail de orçamento");
            }
            menuOpcoes.add(menuEnviarEmail);
        }
        comboMedico.setName("comboMedico");
        // The state of the doctor's registration is validated when comboMedico loses focus.
        comboMedico.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                validaMedico(true);
            }
        });
        // The configured default state is preselected only when it is not blank.
        if (!Funcoes.textoVazio(ParametrosGerais.getUfDefault())) {
            comboMedico.setSelectedItem(ParametrosGerais.getUfDefault());
        }
        menuSenha.setName("menuSenha");
        menuSenha.add(itemSolicitarAtendimento);
        itemSolicitarAtendimento.setName("itemSolicitarAtendimento");
        menuSenha.add(itemSolicitarFila);
        itemSolicitarFila.setName("itemSolicitarFila");
        menuSenha.add(itemRepetirUltimaSenha);
        itemRepetirUltimaSenha.setName("itemRepetirUltimaSenha");
        menuSenha.add(itemChamarPacientePorNome);
        itemChamarPacientePorNome.setName("itemChamarPacientePorNome");
        buttonSenha.setName("buttonSenha");
        // The "use ticket" item is removed and re-added on every click. It therefore never appears
        // twice, is always last, and shows only while the current ticket identifier is non-blank,
        // with its text refreshed from getSenha().
        buttonSenha.addActionListener(e -> {
            menuSenha.remove(itemUtilizarSenha);
            if (!Funcoes.textoVazio(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador())) {
                itemUtilizarSenha.setText(getSenha());
                menuSenha.add(itemUtilizarSenha);
            }
            // Coordinates are in the parent's space, so the menu opens just below the button.
            menuSenha.show(buttonSenha.getParent(), buttonSenha.getX(), buttonSenha.getY() + buttonSenha.getHeight());

        });
        itemSolicitarAtendimento.addActionListener(action -> painelSenhaSolicitarAtendimento());
        itemSolicitarAtendimento.setName("itemSolicitarAtendimento");
        itemSolicitarFila.addActionListener(action -> painelSenhaSolicitarFila());
        itemSolicitarFila.setName("itemSolicitarFila");
        itemRepetirUltimaSenha.addActionListener(action -> painelRepetirUltimaSenha());
        itemRepetirUltimaSenha.setName("itemRepetirUltimaSenha");
        itemChamarPacientePorNome.addActionListener(action -> painelChamarPacientePorNome());
        itemChamarPacientePorNome.setName("itemChamarPacientePorNome");
        itemUtilizarSenha.addActionListener(e -> utilizarSenha());
        itemUtilizarSenha.setName("itemUtilizarSenha");
        // When the label reports the ticket removed, removeSenha runs first. The shared ticket DTO
        // is then replaced with an empty one, so later checks of its identifier see no ticket.
        lblSenhaGerada.addSenhaRemovidaListener(() -> {
            removeSenha();
            Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
        });
    }

}

/*
 * Edits one collected material of an exam in a tabbed form. carregaDados and carregaListas copy a
 * DadosModelo into text fields, check boxes and grid models, and several grids keep objects in
 * columns past the visible ones, such as each model row's list of MetodoModelo or each price row's
 * original Precos. The buttons, all routed through actionPerformed, change only those rows and
 * fields. confirmar runs validaDados, then gravaDados and gravaListas clear each list of the
 * DadosModelo and rebuild it from the rows, set ok and dispose the host dialog. While an export or
 * hospital configurator is open, metodoConfigurando holds the method it works on, so
 * configuraAssociaCamposDeResultado opens its field picker on that method's model.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.pesquisa.FrmPesquisa;
import evtevex.integracaohospitais.util.AbstractConfiguradorExamesIntegracaoHospital;
import evtevex.integracaohospitais.util.FabricaConfiguradorExamesIntegracaoHospital;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.integracaohospitais.util.ghosp.ConfiguradorExamesGHosp;
import evtevex.integracaohospitais.util.mv.ConfiguradorExamesMV;
import evtevex.integracaohospitais.util.tasy.ConfiguradorExamesTasy;
import evtevex.integracaooperadoras.sistemas.unimed.baixamogiana.ConfiguradorResultadoUnimedBaixaMogiana;
import evtevex.integracaooperadoras.sistemas.unimed.ibitinga.ConfiguradorResultadoIbitinga;
import evtevex.integracaooperadoras.sistemas.unimed.pr.ConfiguradorResultadoUnimedPR;
import evtevex.integracaooperadoras.sistemas.unimed.vtrp.ConfiguradorResultadoUnimedVTRP;
import evtevex.integracaooperadoras.sistemas.upy.ConfiguradorResultadoUpy;
import evtevex.laboratorio.cadastro.util.BotaoConfigurarIntegracaoEditor;
import evtevex.laboratorio.configurador.DialogoConfigurador;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.exportacao.ConfiguradorExportacaoEvtevex;
import evtevex.laboratorio.exportacao.ConfiguradorExportacaoSisLabo;
import evtevex.laboratorio.exportacao.ConfiguradorExportacaoSoc;
import evtevex.laboratorio.exportacao.ConfiguradorExportacaoSus;
import evtevex.laboratorio.exportacao.ConfiguradorResultadoNefrodataACD;
import evtevex.laboratorio.exportacao.ConfiguradorResultadoNephrosys;
import evtevex.laboratorio.exportacao.ConfiguradorResultadoSaoLucas;
import evtevex.laboratorio.exportacao.dialsist.ConfiguradorExportacaoDialSist;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.parsers.AbstractConfigurador;
import evtevex.laboratorio.util.parsers.FabricaConfigurador;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.model.bean.cadastro.ExameMaterialColetaTaxaBean;
import evtevex.model.bean.cadastro.exame.LayoutBean;
import evtevex.model.vo.cadastro.TaxaVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaHospitalVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.service.cadastro.TaxaService;
import evtevex.service.cadastro.exame.LayoutService;
import evtevex.util.ArraysUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JOptionPane;

/**
 * Painel do material coletado de um exame, mostrado por MaterialColetado. Edita o DadosModelo do
 * material: dados gerais, orientações, modelos por faixa de idade e método, princípios,
 * interfaces, laboratórios externos, integrações com hospitais, recipientes, preços, convênios,
 * prazos por convênio, grupos, itens de planilha e taxas. Os materiais utilizados passam sem
 * mudança. Nada é gravado no DadosModelo antes do OK.
 */
public class ExameMatCol extends JPanel implements ActionListener {

    /**
     * The first letter of each entry ("A", "M", "D") is what adicionarModelo stores in the
     * age-type columns of a model row; selecionaTipoIdade goes the other way, choosing the entry
     * whose initial matches a stored letter.
     */
    private static final String[] TIPOS_IDADE = {"Anos", "Meses", "Dias"};
    /**
     * Name of the section, inside each method's export xml, that holds the field associations of
     * the hospital integrations; configurarIntegracaoHospital reads it with getSecao and replaces
     * it with substituiSecao.
     */
    private static final String TAG_ASSOCIACAO_CAMPOS = AbstractConfiguradorExamesIntegracaoHospital.TAG_EXAME_XML_ASSOCIACAO_CAMPOS;

    // colunas da tabela de modelos; a lista de métodos fica na célula oculta 7
    private static final int COL_MOD_CODIGO = 0, COL_MOD_DESCRICAO = 1, COL_MOD_IDADE_INI = 2, COL_MOD_TIPO_INI = 3,
            COL_MOD_IDADE_FIM = 4, COL_MOD_TIPO_FIM = 5, COL_MOD_PADRAO = 6, COL_MOD_METODOS = 7;
    // colunas da tabela de métodos; o MetodoModelo fica na célula oculta 2
    private static final int COL_MET_CODIGO = 0, COL_MET_OBJETO = 2;
    // colunas da tabela de princípios
    private static final int COL_PRC_CODIGO = 0, COL_PRC_DESCRICAO = 1, COL_PRC_MENSAGEM = 2;
    // colunas da tabela de interfaces (as mesmas de RenderInterface)
    private static final int COL_INT_CODIGO = 0, COL_INT_DESCRICAO = 1, COL_INT_ALTERNATIVO = 2, COL_INT_MATERIAL = 3,
            COL_INT_DECIMAIS = 4, COL_INT_METODO = 5, COL_INT_CURVA = 6, COL_INT_VALIDAR = 7, COL_INT_BLOQUEAR = 8,
            COL_INT_DESMEMBRAR = 9, COL_INT_PADRAO = 10;
    // colunas da tabela de laboratórios externos (as mesmas de RenderLabExterno); de 8 em diante ficam ocultas
    private static final int COL_LAB_CODIGO = 0, COL_LAB_DESCRICAO = 1, COL_LAB_EXAME = 2, COL_LAB_PRAZO = 3,
            COL_LAB_VALOR = 4, COL_LAB_METODO = 5, COL_LAB_BLOQUEADO = 6, COL_LAB_PROTOCOLO = 7, COL_LAB_PADRAO = 8,
            COL_LAB_XML = 9, COL_LAB_CONDICAO = 10, COL_LAB_DESMEMBRAR = 11;
    // colunas da tabela de integrações com hospitais; o VO fica na célula oculta 2
    private static final int COL_HOS_SISTEMA = 0, COL_HOS_CONFIGURAR = 1, COL_HOS_VO = 2;
    // colunas das tabelas de recipientes (coleta e triagem)
    private static final int COL_REC_CODIGO = 0, COL_REC_DESCRICAO = 1, COL_REC_QTDE = 2, COL_REC_VOLUME = 3, COL_REC_UNIDADE = 4,
            COL_REC_INTERFACE = 5;
    // colunas da tabela de preços; o Precos recebido fica na célula oculta 8 e a marca de alterado na 9
    private static final int COL_PRE_CODIGO = 0, COL_PRE_TABELA = 1, COL_PRE_METODO = 2, COL_PRE_AMB = 3, COL_PRE_VALOR = 4,
            COL_PRE_PERCENTUAL = 5, COL_PRE_PORTE = 6, COL_PRE_PROIBIDO = 7, COL_PRE_OBJETO = 8, COL_PRE_ALTERADO = 9;
    // colunas da tabela de convênios
    private static final int COL_CON_CODIGO = 0, COL_CON_FANTASIA = 1, COL_CON_TIPO = 2, COL_CON_PRAZO = 3;
    // colunas da tabela de prazos por convênio
    private static final int COL_PRZ_CONVENIO = 0, COL_PRZ_FANTASIA = 1, COL_PRZ_CODIGO = 2, COL_PRZ_DESCRICAO = 3;
    // colunas da tabela de grupos
    private static final int COL_GRP_CODIGO = 0, COL_GRP_DESCRICAO = 1;
    // colunas da tabela de itens de planilha
    private static final int COL_ITE_ORDEM = 0, COL_ITE_ITEM = 1;
    // colunas da tabela de taxas; o TaxaVO fica na célula oculta 2
    private static final int COL_TAX_CODIGO = 0, COL_TAX_DESCRICAO = 1, COL_TAX_VO = 2;
    // tipos de autorização do convênio, na ordem de Tipos.getTipoAutorizacaoConvenioExame
    private static final String[] TIPOS_AUTORIZACAO = {"Autorizar", "Prazo", "Proibir", "Não Faturar", "Contrassenha",
            "Apenas Faturamento", "Urgente"};

    /**
     * Host dialog of this panel: OK and Cancel both dispose it, and it is the owner of the
     * searches, configurators and message boxes opened from here.
     */
    private JDialog pai;
    /**
     * Exam code shown in the model configurator title and stamped on a DadosModelo created by
     * confirmar, on new hospital integrations, on Desmembrar and on the NefrodataACD configurator.
     */
    private String codigoExame;
    private String nomeExame;
    /**
     * The DadosModelo being edited; setDadosModelo replaces it only with a non-null value, and
     * confirmar creates one when it is still null at OK time.
     */
    private DadosModelo dados;
    /**
     * True only after confirmar has validated and written the data; Cancel sets it back to false
     * before closing.
     */
    private boolean ok = false;
    /**
     * Set by setEditando; while true the material code field and its search button stay disabled.
     */
    private boolean editando = false;
    /**
     * Questions model of the branch; getCamposModelo turns it into field names that are offered,
     * after the exam and medication fields, by the model configurator, and it is also given to the
     * uncertainty configurator. Null is stored as "".
     */
    private String perguntasFilial = "";
    /**
     * Handed to the model configurator only when it is not empty.
     */
    private String tags = "";
    /**
     * Questions configuration of this material: loaded from the DadosModelo, changed by
     * configurarPerguntas, given to the model configurator as external formatting and written back
     * by gravaDados.
     */
    private String perguntas = "";
    /**
     * Abbreviation of the current material; it is not shown, but buscaMaterial and carregaDados
     * keep it in step with the code and gravaDados passes it to setMatCol.
     */
    private String abreviaturaMaterial = "";
    /** Método cujo modelo um configurador de exportação está associando; lido por configuraAssociaCamposDeResultado. */
    private MetodoModelo metodoConfigurando = null;

    // dados gerais
    private TTextField textMaterial = new TTextField(5, TTextField.INTEIRO);
    /**
     * Holds the description found for the typed material code, and validaDados treats an empty
     * label as an unknown code, so the label also works as the "code exists" flag.
     */
    private JLabel labelMaterial = new JLabel();
    /**
     * Opens the material search; a chosen row fills the code and then buscaMaterial refreshes the
     * label and the abbreviation.
     */
    private JButton buttonMaterial = ComponenteFactory.novoJButton(this, new Dimension(20, 20), new Dimension(20, 20), true);
    /**
     * Delivery deadline code; losing focus runs buscaDescricao on prazoentrega, and validaDados
     * needs both a positive code and a found description.
     */
    private TTextField textPrazo = new TTextField(5, TTextField.INTEIRO);
    private JLabel labelPrazo = new JLabel();
    private JButton buttonPrazo = ComponenteFactory.novoJButton(this, new Dimension(20, 20), new Dimension(20, 20), true);
    /**
     * Default methodology; besides the label, its code is passed to rendererMetodo and the methods
     * table is repainted whenever the code changes.
     */
    private TTextField textMetodo = new TTextField(5, TTextField.INTEIRO);
    private JLabel labelMetodo = new JLabel();
    private JButton buttonMetodo = ComponenteFactory.novoJButton(this, new Dimension(20, 20), new Dimension(20, 20), true);
    /**
     * Page number; blank or non-numeric text is written as 0.
     */
    private TTextField textPagina = new TTextField(5, TTextField.INTEIRO);
    /**
     * Order; blank or non-numeric text is written as 0.
     */
    private TTextField textOrdem = new TTextField(5, TTextField.INTEIRO);
    /**
     * AMB code, written to the DadosModelo exactly as typed.
     */
    private TTextField textCodigoAMB = new TTextField(20);
    private TTextField textCodigoCBHPM = new TTextField(20);
    private TTextField textConservacao = new TTextField(100);
    /**
     * Blank is written as -1 and any value of -1 or below loads as blank, so 0 here is a real
     * value distinct from "not informed".
     */
    private TTextField textDiasConservacao = new TTextField(5, TTextField.INTEIRO);
    /**
     * Free text, written as typed, like the final temperature below.
     */
    private TTextField textTemperaturaInicial = new TTextField(10);
    private TTextField textTemperaturaFinal = new TTextField(10);
    /**
     * Days in the serum bank; 0 or below loads as blank and blank is written as 0.
     */
    private TTextField textDiasSoroteca = new TTextField(5, TTextField.INTEIRO);
    /**
     * Unit of the serum bank time; carregaDados appends any stored unit that is not one of these
     * three, so it survives a load and save, and an empty stored unit selects "D".
     */
    private JComboBox comboTipoSoroteca = new JComboBox(new String[] {"D", "M", "A"});
    private TTextField textConservarSoroteca = new TTextField(100);
    /**
     * Copies of the slide label; 0 or below loads as blank and blank is written as 0.
     */
    private TTextField textCopiasLamina = new TTextField(3, TTextField.INTEIRO);
    private TTextField textLimiteQuantificacao = new TTextField(50);
    /**
     * Opens configurarPerguntas, which edits the perguntas field and not a DadosModelo property
     * directly.
     */
    private JButton buttonPerguntas = ComponenteFactory.novoJButton("Perguntas", this);

    /**
     * Each check box maps one to one to a boolean of the DadosModelo in carregaDados and
     * gravaDados; montaPanelMaterial lays them out three per row in the order of its array.
     */
    private JCheckBox checkPadrao = new JCheckBox("Material padrão");
    private JCheckBox checkProibido = new JCheckBox("Proibido");
    private JCheckBox checkProibidoApoio = new JCheckBox("Proibido para apoio");
    private JCheckBox checkMarcarExterno = new JCheckBox("Marcar como externo");
    private JCheckBox checkImprimirMapa = new JCheckBox("Imprimir no mapa");
    private JCheckBox checkJejum = new JCheckBox("Solicitar jejum");
    private JCheckBox checkObrigaMedicamento = new JCheckBox("Obrigar medicamento");
    private JCheckBox checkObrigaDUM = new JCheckBox("Obrigar DUM");
    private JCheckBox checkObrigaPeso = new JCheckBox("Obrigar peso");
    private JCheckBox checkObrigaAltura = new JCheckBox("Obrigar altura");
    private JCheckBox checkObrigaVolume = new JCheckBox("Obrigar volume");
    private JCheckBox checkObrigaTempoDiurese = new JCheckBox("Obrigar tempo de diurese");
    private JCheckBox checkObrigaFoto = new JCheckBox("Obrigar foto do paciente");
    private JCheckBox checkObrigaBiometria = new JCheckBox("Obrigar biometria do paciente");
    private JCheckBox checkPreparoEspecial = new JCheckBox("Preparo especial");
    private JCheckBox checkCongelado = new JCheckBox("Material congelado");
    private JCheckBox checkDuplaConferencia = new JCheckBox("Dupla conferência");
    private JCheckBox checkExigirProcedencia = new JCheckBox("Exigir procedência");
    private JCheckBox checkExigirPeriodoGestacional = new JCheckBox("Exigir período gestacional");

    // orientações
    private JTextArea areaColeta = new JTextArea();
    /**
     * Each orientation area is loaded from and written to the matching text property of the
     * DadosModelo, a null property loading as an empty area.
     */
    private JTextArea areaPreparo = new JTextArea();
    private JTextArea areaPrepAmostra = new JTextArea();
    private JTextArea areaInadequada = new JTextArea();
    private JTextArea areaReferencia = new JTextArea();
    private JTextArea areaProcedimento = new JTextArea();
    private JTextArea areaMensagem = new JTextArea();
    private JTextArea areaInstrucoesColeta = new JTextArea();

    // modelos
    private TTextField textLayout = new TTextField(5, TTextField.INTEIRO);
    /**
     * Description of the typed layout code; it has no focus listener, so only the search button
     * fills it, or adicionarModelo when it finds it empty.
     */
    private JLabel labelLayout = new JLabel();
    private JButton buttonLayout = ComponenteFactory.novoJButton(this, new Dimension(20, 20), new Dimension(20, 20), true);
    /**
     * Start of the age range for a new model row; setIdade pre-fills it, and adicionarModelo
     * refuses to add while either age field is blank.
     */
    private TTextField textIdadeIni = new TTextField(3, TTextField.INTEIRO);
    private TTextField textIdadeFim = new TTextField(3, TTextField.INTEIRO);
    /**
     * Unit of the start age; only its first letter goes into the model row.
     */
    private JComboBox comboTipoIdadeIni = new JComboBox(TIPOS_IDADE);
    private JComboBox comboTipoIdadeFim = new JComboBox(TIPOS_IDADE);
    private JButton buttonAdicionarModelo = ComponenteFactory.novoJButton("Adicionar", this);
    private JButton buttonRemoverModelo = ComponenteFactory.novoJButton("Remover", this);
    /**
     * Toggles the "*" default mark of the selected model row.
     */
    private JButton buttonPadraoModelo = ComponenteFactory.novoJButton("Padrão", this);
    /**
     * Seven visible columns, but every row also carries at COL_MOD_METODOS an ArrayList of
     * MetodoModelo; that list object is what the methods table edits and what gravaDados hands to
     * addModelos.
     */
    private ModeloGridTable modeloModelos = new ModeloGridTable(new String[] {"Código", "Modelo", "Idade inicial", "Tipo",
            "Idade final", "Tipo", "Padrão"});
    /**
     * Each settled selection change reloads the methods table from the list of the selected row.
     */
    private JTable tableModelos = new JTable(modeloModelos);
    /**
     * Two visible columns plus the MetodoModelo itself at COL_MET_OBJETO, the same object held in
     * the model row's list, so the configurators change that list directly.
     */
    private ModeloGridTable modeloMetodos = new ModeloGridTable(new String[] {"Código", "Metodologia"});
    private JTable tableMetodos = new JTable(modeloMetodos);
    /**
     * Receives the default methodology code from carregaDados, the method field's focus listener
     * and the method search.
     */
    private ModeloMetodoRenderer rendererMetodo = new ModeloMetodoRenderer(COL_MET_CODIGO);
    private JButton buttonAdicionarMetodo = ComponenteFactory.novoJButton("Adicionar", this);
    private JButton buttonRemoverMetodo = ComponenteFactory.novoJButton("Remover", this);
    private JButton buttonConfigurarModelo = ComponenteFactory.novoJButton("Modelo", this);
    private JButton buttonConfigurarMapa = ComponenteFactory.novoJButton("Mapa", this);
    private JButton buttonConfigurarNormal = ComponenteFactory.novoJButton("Normal", this);
    private JButton buttonIncerteza = ComponenteFactory.novoJButton("Incerteza", this);
    private JButton buttonCopiarModelo = ComponenteFactory.novoJButton("Copiar de", this);
    private JButton buttonExportar = ComponenteFactory.novoJButton("Exportar", this);
    /**
     * Built once by montaMenuExportar and shown under the Exportar button when a method is
     * selected.
     */
    private JPopupMenu menuExportar = new JPopupMenu();
    /**
     * Maps each export menu item to the tag of its section in the method's export xml;
     * actionPerformed recognises a menu item by finding it as a key here.
     */
    private Map<JMenuItem, String> itensExportar = new HashMap<JMenuItem, String>();

    // princípios
    private ModeloGridTable modeloPrincipios = new ModeloGridTable(new String[] {"Código", "Princípio", "Mensagem",
            "Aumento A", "Aumento F", "Diminui A", "Diminui F"}) {
        // Code and description come from the search; only the message and the four flag columns
        // can be edited.
        @Override
        public boolean isCellEditable(int linha, int coluna) {
            return coluna >= COL_PRC_MENSAGEM;
        }

        // Every column after the message holds a Boolean, so the table draws those as check boxes.
        @Override
        public Class<?> getColumnClass(int coluna) {
            return coluna > COL_PRC_MENSAGEM ? Boolean.class : Object.class;
        }
    };
    /**
     * Rows are filled only through carregaDados and the add button, which skips a principle
     * already present.
     */
    private JTable tablePrincipios = new JTable(modeloPrincipios);
    private JButton buttonAdicionarPrincipio = ComponenteFactory.novoJButton("Adicionar", this);
    private JButton buttonRemoverPrincipio = ComponenteFactory.novoJButton("Remover", this);

    // interfaces
    private ModeloGridTable modeloInterfaces = new ModeloGridTable(new String[] {"Código", "Interface", "Alternativo",
            "Material", "Decimais", "Metodologia", "Curva", "Validar", "Bloquear", "Desm.", "Padrão"}) {
        // Alternative, material and decimals (columns 2 to 4), the three flags Curva, Validar and
        // Bloquear (6 to 8) and Padrão (10) can be edited; the methodology and the split list
        // change only through their buttons.
        @Override
        public boolean isCellEditable(int linha, int coluna) {
            return (coluna >= COL_INT_ALTERNATIVO && coluna <= COL_INT_DECIMAIS) || (coluna >= COL_INT_CURVA && coluna <= COL_INT_BLOQUEAR)
                    || coluna == COL_INT_PADRAO;
        }

        // Example: column 7 (Validar) is between CURVA and BLOQUEAR, so it renders as a check box,
        // while column 9 holds the split list and stays Object.
        @Override
        public Class<?> getColumnClass(int coluna) {
            return (coluna >= COL_INT_CURVA && coluna <= COL_INT_BLOQUEAR) || coluna == COL_INT_PADRAO ? Boolean.class : Object.class;
        }
    };
    /**
     * Its split column is given width 0 in montaPanelInterfaces, so the list stays in the row but
     * is not seen.
     */
    private JTable tableInterfaces = new JTable(modeloInterfaces);
    private JButton buttonAdicionarInterface = ComponenteFactory.novoJButton("Adicionar", this);
    private JButton buttonRemoverInterface = ComponenteFactory.novoJButton("Remover", this);
    /**
     * Opens a methodology search for the selected interface row; cancelling it offers to clear the
     * methodology instead.
     */
    private JButton buttonMetodoInterface = ComponenteFactory.novoJButton("Metodologia", this);
    private JButton buttonDesmembrarInterface = ComponenteFactory.novoJButton("Desmembrar", this);

    // laboratórios externos
    private ModeloGridTable modeloLabExternos = new ModeloGridTable(new String[] {"Código", "Laboratório", "Exame",
            "Prazo", "Valor", "Metodologia", "Bloqueado", "Protocolo"}) {
        // Only prazo, valor and bloqueado are typed in; the related exam and the hidden columns
        // change through relacionarExameLabExterno and the other buttons.
        @Override
        public boolean isCellEditable(int linha, int coluna) {
            return coluna == COL_LAB_PRAZO || coluna == COL_LAB_VALOR || coluna == COL_LAB_BLOQUEADO;
        }

        // Only the Bloqueado column is drawn as a check box; the default flag of column 8 is
        // hidden.
        @Override
        public Class<?> getColumnClass(int coluna) {
            return coluna == COL_LAB_BLOQUEADO ? Boolean.class : Object.class;
        }
    };
    /**
     * Single selection, because the buttons act on one laboratory row.
     */
    private JTable tableLabExternos = new JTable(modeloLabExternos);
    private JButton buttonAdicionarLabExterno = ComponenteFactory.novoJButton("Adicionar", this);
    /**
     * Opens relacionarExameLabExterno on the selected row, which also runs right after a
     * laboratory is added.
     */
    private JButton buttonConfigurarLabExterno = ComponenteFactory.novoJButton("Relacionar exame", this);
    private JButton buttonRemoverLabExterno = ComponenteFactory.novoJButton("Remover", this);
    /**
     * Marks the selected row as the only default laboratory.
     */
    private JButton buttonPadraoLabExterno = ComponenteFactory.novoJButton("Padrão", this);
    private JButton buttonMetodoLabExterno = ComponenteFactory.novoJButton("Metodologia", this);
    private JButton buttonDesmembrarLabExterno = ComponenteFactory.novoJButton("Desmembrar", this);

    // integrações com hospitais
    private ModeloGridTable modeloHospitais = new ModeloGridTable(new String[] {"Sistema", "Configuração"}) {
        // Only the button column can be edited, which is what lets its cell editor react to
        // clicks.
        @Override
        public boolean isCellEditable(int linha, int coluna) {
            return coluna == COL_HOS_CONFIGURAR;
        }
    };
    /**
     * Each row holds the system, the button text and, in hidden column 2, the
     * ExameMatColetaHospitalVO that the configuration edits.
     */
    private JTable tableHospitais = new JTable(modeloHospitais);
    /**
     * Never added to any panel of this class; it exists only as the flag passed to the button
     * editor of the configuration column.
     */
    private JCheckBox checkConfigurarHospital = new JCheckBox();
    /**
     * Filled in montaPanelHospitais with every protocol from the factory except NENHUM; the
     * selected one is what the add button uses.
     */
    private JComboBox comboProtocoloHospital = new JComboBox();
    private JButton buttonAdicionarHospital = ComponenteFactory.novoJButton("Adicionar", this);
    private JButton buttonRemoverHospital = ComponenteFactory.novoJButton("Remover", this);
    /** Integrações removidas: ficam na lista marcadas como excluídas, para o Exame apagá-las. */
    private ArrayList<ExameMatColetaHospitalVO> hospitaisExcluidos = new ArrayList<ExameMatColetaHospitalVO>();

    // recipientes
    private ModeloGridTable modeloRecipColeta = novoModeloRecipiente();
    /**
     * Collection containers; its model comes from novoModeloRecipiente, like the triage table.
     */
    private JTable tableRecipColeta = new JTable(modeloRecipColeta);
    private JButton buttonAdicionarRecipColeta = ComponenteFactory.novoJButton("Adicionar", this);
    private JButton buttonRemoverRecipColeta = ComponenteFactory.novoJButton("Remover", this);
    /**
     * A separate model instance from the same factory, so collection and triage rows never share
     * state.
     */
    private ModeloGridTable modeloRecipTriagem = novoModeloRecipiente();
    private JTable tableRecipTriagem = new JTable(modeloRecipTriagem);
    /**
     * Adds a triage container through the search with type "T".
     */
    private JButton buttonAdicionarRecipTriagem = ComponenteFactory.novoJButton("Adicionar", this);
    private JButton buttonRemoverRecipTriagem = ComponenteFactory.novoJButton("Remover", this);

    // preços
    private ModeloGridTable modeloPrecos = new ModeloGridTable(new String[] {"Código", "Tabela", "Metodologia", "Código AMB",
            "Valor", "Percentual", "Porte", "Proibido"}) {
        // Code, table and methodology are fixed once a row exists; AMB code to Proibido (columns 3
        // to 7) can be edited.
        @Override
        public boolean isCellEditable(int linha, int coluna) {
            return coluna >= COL_PRE_AMB && coluna <= COL_PRE_PROIBIDO;
        }

        // Only the Proibido column is drawn as a check box.
        @Override
        public Class<?> getColumnClass(int coluna) {
            return coluna == COL_PRE_PROIBIDO ? Boolean.class : Object.class;
        }

        // Any write to columns 3 to 7 also sets the hidden COL_PRE_ALTERADO cell to TRUE, even
        // when the value is unchanged; gravaListas passes that mark on. Example: editing the value
        // of row 2 stores it in (2, 4) and then TRUE in (2, 9). The mark is written through super,
        // so it does not trigger this method again.
        @Override
        public void setValueAt(Object valor, int linha, int coluna) {
            super.setValueAt(valor, linha, coluna);
            if (coluna >= COL_PRE_AMB && coluna <= COL_PRE_PROIBIDO) {
                super.setValueAt(Boolean.TRUE, linha, COL_PRE_ALTERADO);
            }
        }
    };
    /**
     * Single selection, because adicionarPreco selects the new row.
     */
    private JTable tablePrecos = new JTable(modeloPrecos);
    /**
     * There is no remove button: existing price rows can only be edited.
     */
    private JButton buttonAdicionarPreco = ComponenteFactory.novoJButton("Adicionar", this);

    // convênios
    private ModeloGridTable modeloConvenios = new ModeloGridTable(new String[] {"Código", "Convênio", "Tipo", "Prazo"}) {
        // The type column is always editable; the prazo column only while the type reads "Prazo".
        // Example: a row with type "Proibir" ignores edits to its prazo cell.
        @Override
        public boolean isCellEditable(int linha, int coluna) {
            return coluna == COL_CON_TIPO || (coluna == COL_CON_PRAZO && "Prazo".equals(getValueAt(linha, COL_CON_TIPO)));
        }
    };
    /**
     * Its type column is edited with a combo over TIPOS_AUTORIZACAO, so cells hold display texts
     * that gravaListas turns back into codes.
     */
    private JTable tableConvenios = new JTable(modeloConvenios);
    /**
     * Type given to the next convênio added; choosing "Prazo" makes adicionarConvenio ask for the
     * prazo.
     */
    private JComboBox comboTipoAutorizacao = new JComboBox(TIPOS_AUTORIZACAO);
    private JButton buttonAdicionarConvenio = ComponenteFactory.novoJButton("Adicionar", this);
    private JButton buttonRemoverConvenio = ComponenteFactory.novoJButton("Remover", this);
    /**
     * Delivery deadline per convênio; each convênio can appear only once here, checked by
     * adicionarPrazoConvenio.
     */
    private ModeloGridTable modeloPrazos = new ModeloGridTable(new String[] {"Código", "Convênio", "Prazo", "Descrição"});
    private JTable tablePrazos = new JTable(modeloPrazos);
    private JButton buttonAdicionarPrazo = ComponenteFactory.novoJButton("Adicionar", this);
    private JButton buttonRemoverPrazo = ComponenteFactory.novoJButton("Remover", this);

    // grupos e itens de planilha
    private ModeloGridTable modeloGrupos = new ModeloGridTable(new String[] {"Código", "Grupo"});
    /**
     * Duplicate groups are refused by the add handler with a message.
     */
    private JTable tableGrupos = new JTable(modeloGrupos);
    private JButton buttonAdicionarGrupo = ComponenteFactory.novoJButton("Adicionar", this);
    private JButton buttonRemoverGrupo = ComponenteFactory.novoJButton("Remover", this);
    /**
     * Only the item text can be edited; the order is assigned by adicionarItemPlanilha and never
     * renumbered.
     */
    private ModeloGridTable modeloItens = new ModeloGridTable(new String[] {"Ordem", "Item"}) {
        @Override
        public boolean isCellEditable(int linha, int coluna) {
            return coluna == COL_ITE_ITEM;
        }
    };
    private JTable tableItens = new JTable(modeloItens);
    /**
     * Text of the next worksheet item; it is cleared after each add.
     */
    private TTextField textItem = new TTextField(100);
    private JButton buttonAdicionarItem = ComponenteFactory.novoJButton("Adicionar", this);
    private JButton buttonRemoverItem = ComponenteFactory.novoJButton("Remover", this);

    // taxas
    private ModeloGridTable modeloTaxas = new ModeloGridTable(new String[] {"Código", "Taxa"});
    /**
     * The TaxaVO of each row is held in hidden column 2 and becomes the tax of the rebuilt beans
     * in gravaListas.
     */
    private JTable tableTaxas = new JTable(modeloTaxas);
    private JButton buttonAdicionarTaxa = ComponenteFactory.novoJButton("Adicionar", this);
    private JButton buttonRemoverTaxa = ComponenteFactory.novoJButton("Remover", this);
    /**
     * Used to search taxes to add and, in descricaoTaxa, to fetch the description of a tax that
     * came with only its code.
     */
    private TaxaService serviceTaxa = new TaxaService();

    /**
     * Runs confirmar; the dialog closes only when validation passes.
     */
    private JButton buttonOK = ComponenteFactory.novoJButton("OK", this);
    private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", this);

    /**
     * Builds the tabs and then loads; dados is still null here, so the first carregaDados only
     * clears the grids and resets material and serum bank unit.
     */
    public ExameMatCol(JDialog owner, String codigoExame, String nomeExame) {
        this.pai = owner;
        this.codigoExame = codigoExame;
        this.nomeExame = nomeExame;
        try {
            montaTela();
            carregaDados();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace(), "ExameMatCol");
        }
    }

    // ---------------------------------------------------------------------------------------- tela

    private void montaTela() {
        // The tabs are added in this order; the OK and Cancel row sits below them for every tab.
        setLayout(new BorderLayout());
        JTabbedPane abas = new JTabbedPane();
        abas.addTab("Material", montaPanelMaterial());
        abas.addTab("Orientações", montaPanelOrientacoes());
        abas.addTab("Modelos", montaPanelModelos());
        abas.addTab("Princípios", montaPanelPrincipios());
        abas.addTab("Interfaces", montaPanelInterfaces());
        abas.addTab("Lab. externo", montaPanelLabExternos());
        abas.addTab("Integração hospitais", montaPanelHospitais());
        abas.addTab("Recipientes", montaPanelRecipientes());
        abas.addTab("Preços", montaPanelPrecos());
        abas.addTab("Convênios", montaPanelConvenios());
        abas.addTab("Grupos e planilha", montaPanelGrupos());
        abas.addTab("Taxas", montaPanelTaxas());
        add(abas, BorderLayout.CENTER);
        add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, buttonOK, buttonCancelar), BorderLayout.SOUTH);
    }

    /**
     * Adds a component to a GridBagLayout panel at cell (x, y) across largura columns, anchored
     * west with 2-pixel vertical and 4-pixel horizontal insets.
     */
    private void adiciona(JPanel panel, Component c, int x, int y, int largura, double pesoX) {
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = x;
        gc.gridy = y;
        gc.gridwidth = largura;
        gc.weightx = pesoX;
        gc.anchor = GridBagConstraints.WEST;
        // A positive weight also stretches the component horizontally; with weight 0 it keeps its
        // preferred size.
        gc.fill = pesoX > 0 ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
        gc.insets = new Insets(2, 4, 2, 4);
        panel.add(c, gc);
    }

    /**
     * Code field pinned to 60 pixels at the left, then the search button and the description
     * label, which takes the remaining width.
     */
    private JPanel campoPesquisa(TTextField text, JButton button, JLabel label) {
        JPanel p = new JPanel(new BorderLayout(4, 0));
        text.setPreferredSize(new Dimension(60, 20));
        p.add(text, BorderLayout.WEST);
        JPanel p2 = new JPanel(new BorderLayout(4, 0));
        p2.add(button, BorderLayout.WEST);
        p2.add(label, BorderLayout.CENTER);
        p.add(p2, BorderLayout.CENTER);
        return p;
    }

    private JPanel montaPanelMaterial() {
        // Four-column grid: label, field, label, field; y advances only after the last component
        // of each row.
        JPanel panel = new JPanel(new GridBagLayout());
        int y = 0;
        adiciona(panel, new JLabel("Material"), 0, y, 1, 0);
        // y++ is evaluated after the call receives the current value, so the field shares the row
        // of the label just added.
        adiciona(panel, campoPesquisa(textMaterial, buttonMaterial, labelMaterial), 1, y++, 3, 1);
        adiciona(panel, new JLabel("Prazo"), 0, y, 1, 0);
        adiciona(panel, campoPesquisa(textPrazo, buttonPrazo, labelPrazo), 1, y++, 3, 1);
        adiciona(panel, new JLabel("Metodologia padrão"), 0, y, 1, 0);
        adiciona(panel, campoPesquisa(textMetodo, buttonMetodo, labelMetodo), 1, y++, 3, 1);

        adiciona(panel, new JLabel("Página"), 0, y, 1, 0);
        adiciona(panel, textPagina, 1, y, 1, 0.5);
        adiciona(panel, new JLabel("Ordem"), 2, y, 1, 0);
        adiciona(panel, textOrdem, 3, y++, 1, 0.5);
        adiciona(panel, new JLabel("Código AMB"), 0, y, 1, 0);
        adiciona(panel, textCodigoAMB, 1, y, 1, 0.5);
        adiciona(panel, new JLabel("Código CBHPM"), 2, y, 1, 0);
        adiciona(panel, textCodigoCBHPM, 3, y++, 1, 0.5);
        adiciona(panel, new JLabel("Conservação"), 0, y, 1, 0);
        adiciona(panel, textConservacao, 1, y, 1, 0.5);
        adiciona(panel, new JLabel("Dias de conservação"), 2, y, 1, 0);
        adiciona(panel, textDiasConservacao, 3, y++, 1, 0.5);
        adiciona(panel, new JLabel("Temperatura inicial"), 0, y, 1, 0);
        adiciona(panel, textTemperaturaInicial, 1, y, 1, 0.5);
        adiciona(panel, new JLabel("Temperatura final"), 2, y, 1, 0);
        adiciona(panel, textTemperaturaFinal, 3, y++, 1, 0.5);
        adiciona(panel, new JLabel("Tempo na soroteca"), 0, y, 1, 0);
        JPanel panelSoroteca = new JPanel(new BorderLayout(4, 0));
        panelSoroteca.add(textDiasSoroteca, BorderLayout.CENTER);
        panelSoroteca.add(comboTipoSoroteca, BorderLayout.EAST);
        adiciona(panel, panelSoroteca, 1, y, 1, 0.5);
        adiciona(panel, new JLabel("Conservar na soroteca"), 2, y, 1, 0);
        adiciona(panel, textConservarSoroteca, 3, y++, 1, 0.5);
        adiciona(panel, new JLabel("Cópias etiqueta lâmina"), 0, y, 1, 0);
        adiciona(panel, textCopiasLamina, 1, y, 1, 0.5);
        adiciona(panel, new JLabel("Limite de quantificação"), 2, y, 1, 0);
        adiciona(panel, textLimiteQuantificacao, 3, y++, 1, 0.5);

        JPanel panelOpcoes = new JPanel(new GridBagLayout());
        JCheckBox[] checks = {checkPadrao, checkProibido, checkProibidoApoio, checkMarcarExterno, checkImprimirMapa, checkJejum,
                checkObrigaMedicamento, checkObrigaDUM, checkObrigaPeso, checkObrigaAltura, checkObrigaVolume, checkObrigaTempoDiurese,
                checkObrigaFoto, checkObrigaBiometria, checkPreparoEspecial, checkCongelado, checkDuplaConferencia,
                checkExigirProcedencia, checkExigirPeriodoGestacional};
        // Example: check i = 4 lands in column 1 of row 1; the 19 boxes fill six full rows and a
        // seventh with one box.
        for (int i = 0; i < checks.length; i++) {
            adiciona(panelOpcoes, checks[i], i % 3, i / 3, 1, 1);
        }
        adiciona(panel, panelOpcoes, 0, y++, 4, 1);
        adiciona(panel, buttonPerguntas, 0, y++, 1, 0);

        GridBagConstraints gc = new GridBagConstraints();
        // An empty panel with vertical weight 1 in the last row takes the extra height, keeping
        // the form at the top.
        gc.gridy = y;
        gc.weighty = 1;
        panel.add(new JPanel(), gc);

        // Losing focus reloads the description and the abbreviation for whatever code is typed.
        textMaterial.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                buscaMaterial();
            }
        });
        // Looks up the description in prazoentrega for the branch; a non-positive or unknown code
        // leaves the label empty.
        textPrazo.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                labelPrazo.setText(buscaDescricao("prazoentrega", "prz_descricao", "prz_codigo", textPrazo.getText()));
            }
        });
        // Besides the label, the new code is given to rendererMetodo; a blank or non-numeric code
        // becomes 0.
        textMetodo.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                labelMetodo.setText(buscaDescricao("metodologia", "met_descricao", "met_codigo", textMetodo.getText()));
                rendererMetodo.setCodigoMetodo(getInteiro(textMetodo.getText(), 0));
                tableMetodos.repaint();
            }
        });
        return panel;
    }

    private JPanel montaPanelOrientacoes() {
        // One sub-tab per orientation text, each wrapped in a scroll pane.
        JTabbedPane abas = new JTabbedPane();
        abas.addTab("Coleta", new JScrollPane(areaColeta));
        abas.addTab("Instruções de coleta", new JScrollPane(areaInstrucoesColeta));
        abas.addTab("Preparo", new JScrollPane(areaPreparo));
        abas.addTab("Preparo da amostra", new JScrollPane(areaPrepAmostra));
        abas.addTab("Amostra inadequada", new JScrollPane(areaInadequada));
        abas.addTab("Referência", new JScrollPane(areaReferencia));
        abas.addTab("Procedimento", new JScrollPane(areaProcedimento));
        abas.addTab("Mensagem", new JScrollPane(areaMensagem));
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(abas, BorderLayout.CENTER);
        return panel;
    }

    private JPanel montaPanelModelos() {
        // Entry row for new model rows: layout search, then the age range with its units, then the
        // buttons.
        JPanel panelNovo = new JPanel(new GridBagLayout());
        adiciona(panelNovo, new JLabel("Modelo"), 0, 0, 1, 0);
        adiciona(panelNovo, campoPesquisa(textLayout, buttonLayout, labelLayout), 1, 0, 5, 1);
        adiciona(panelNovo, new JLabel("Idade inicial"), 0, 1, 1, 0);
        textIdadeIni.setPreferredSize(new Dimension(40, 20));
        adiciona(panelNovo, textIdadeIni, 1, 1, 1, 0);
        adiciona(panelNovo, comboTipoIdadeIni, 2, 1, 1, 0);
        adiciona(panelNovo, new JLabel("Idade final"), 3, 1, 1, 0);
        textIdadeFim.setPreferredSize(new Dimension(40, 20));
        adiciona(panelNovo, textIdadeFim, 4, 1, 1, 0);
        adiciona(panelNovo, comboTipoIdadeFim, 5, 1, 1, 0);
        adiciona(panelNovo, ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, buttonAdicionarModelo, buttonRemoverModelo,
                buttonPadraoModelo), 0, 2, 6, 1);

        // Single selection, because the methods table shows the list of exactly one model row.
        tableModelos.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Renderer built with the default-mark column.
        tableModelos.setDefaultRenderer(Object.class, new ModeloLayRenderer(COL_MOD_PADRAO));
        modeloModelos.setColumnSize(new int[] {50, 250, 70, 40, 70, 40, 50}, tableModelos);
        // Reloads only when the selection has settled, so a drag does not reload on every step.
        tableModelos.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    carregaMetodos();
                }
            }
        });
        JPanel panelModelos = ComponenteFactory.novoJPanelBorderLayout("Modelos por faixa de idade", new JScrollPane(tableModelos),
                panelNovo, null, null, null);

        // The methods table has its own renderer, fed with the default methodology code.
        tableMetodos.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableMetodos.setDefaultRenderer(Object.class, rendererMetodo);
        modeloMetodos.setColumnSize(new int[] {50, 250}, tableMetodos);
        JPanel botoesMetodo = new JPanel(new GridBagLayout());
        // The eight method buttons are stacked one per row in a column beside the table.
        JButton[] botoes = {buttonAdicionarMetodo, buttonRemoverMetodo, buttonConfigurarModelo, buttonConfigurarMapa,
                buttonConfigurarNormal, buttonIncerteza, buttonCopiarModelo, buttonExportar};
        for (int i = 0; i < botoes.length; i++) {
            adiciona(botoesMetodo, botoes[i], 0, i, 1, 1);
        }
        JPanel panelMetodos = ComponenteFactory.novoJPanelBorderLayout("Métodos do modelo", new JScrollPane(tableMetodos), null, null,
                botoesMetodo, null);
        // Fixed preferred size, so the model table above takes the extra space.
        panelMetodos.setPreferredSize(new Dimension(300, 240));

        montaMenuExportar();

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(panelModelos, BorderLayout.CENTER);
        panel.add(panelMetodos, BorderLayout.SOUTH);
        return panel;
    }

    private void montaMenuExportar() {
        // Pairs of menu text and the tag of the export section that item edits; the menu shows
        // them in this order.
        String[][] itens = {{"SOC", ConfiguradorExportacaoSoc.EXPORTAR_SOC}, {"EVTEVEX", ConfiguradorExportacaoEvtevex.EXPORTAR_EVTEVEX},
                {"SUS", ConfiguradorExportacaoSus.EXPORTAR_SUS}, {"São Lucas", ConfiguradorResultadoSaoLucas.EXPORTAR_SAO_LUCAS},
                {"Nephrosys", ConfiguradorResultadoNephrosys.EXPORTAR_NEPHROSYS}, {"Nefrodata ACD", ConfiguradorResultadoNefrodataACD.EXPORTAR_NEFRODATA},
                {"SIS-LABO", ConfiguradorExportacaoSisLabo.TAG_SISLABO},
                {"DialSist", ConfiguradorExportacaoDialSist.TAG_EXAME_INTEGRACOES_INTEGRACAODIALSIST},
                {"UPY", ConfiguradorResultadoUpy.TAG_EXAME_INTEGRACOES_INTEGRACAOUPY},
                {"Unimed PR", ConfiguradorResultadoUnimedPR.TAG_EXAME_INTEGRACOES_INTEGRACAO_UNIMEDPR},
                {"Unimed Baixa Mogiana", ConfiguradorResultadoUnimedBaixaMogiana.TAG_EXAME_INTEGRACOES_INTEGRACAO_UNIMED_BAIXA_MOGIANA},
                {"Unimed Ibitinga", ConfiguradorResultadoIbitinga.TAG_EXAME_INTEGRACOES_INTEGRACAOIBITINGA},
                {"Unimed VTRP", ConfiguradorResultadoUnimedVTRP.TAG_EXAME_INTEGRACOES_INTEGRACAO_UNIMEDVTRP}};
        // Every item reports to actionPerformed and is recorded in itensExportar so it can be told
        // apart from the buttons.
        for (String[] item : itens) {
            JMenuItem menu = new JMenuItem(item[0]);
            menu.addActionListener(this);
            itensExportar.put(menu, item[1]);
            menuExportar.add(menu);
        }
    }

    private JPanel painelTabela(String titulo, JTable table, Component... botoes) {
        // Titled panel with the table in a scroll pane and the given components in a right-aligned
        // flow row.
        return ComponenteFactory.novoJPanelBorderLayout(titulo, new JScrollPane(table), null,
                ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, botoes), null, null);
    }

    private JPanel montaPanelPrincipios() {
        // Columns 3 to 6 (the four flags) each get their own renderer built with the column index.
        for (int i = COL_PRC_MENSAGEM + 1; i < modeloPrincipios.getColumnCount(); i++) {
            tablePrincipios.getColumnModel().getColumn(i).setCellRenderer(new ModeloPrincipiosRendererBoolean(i));
        }
        modeloPrincipios.setColumnSize(new int[] {50, 200, 250, 70, 70, 70, 70}, tablePrincipios);
        return painelTabela("Princípios", tablePrincipios, buttonAdicionarPrincipio, buttonRemoverPrincipio);
    }

    private JPanel montaPanelInterfaces() {
        // The same renderer class is installed for Object and Boolean cells, so check-box columns
        // follow the same row drawing.
        tableInterfaces.setDefaultRenderer(Object.class, new RenderInterface());
        tableInterfaces.setDefaultRenderer(Boolean.class, new RenderInterface());
        // Only the Padrão column gets the Boolean renderer.
        tableInterfaces.getColumnModel().getColumn(COL_INT_PADRAO).setCellRenderer(new RenderInterfaceBoolean());
        // Width 0 for the "Desm." column keeps the split list out of sight.
        modeloInterfaces.setColumnSize(new int[] {50, 180, 100, 80, 60, 120, 50, 50, 60, 0, 50}, tableInterfaces);
        return painelTabela("Interfaces", tableInterfaces, buttonAdicionarInterface, buttonRemoverInterface, buttonMetodoInterface,
                buttonDesmembrarInterface);
    }

    private JPanel montaPanelLabExternos() {
        // Single selection, because every laboratory button acts on one row.
        tableLabExternos.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableLabExternos.setDefaultRenderer(Object.class, new RenderLabExterno());
        tableLabExternos.setDefaultRenderer(Boolean.class, new RenderLabExterno());
        modeloLabExternos.setColumnSize(new int[] {50, 160, 200, 50, 70, 120, 70, 80}, tableLabExternos);
        return painelTabela("Laboratórios externos (padrão em cinza)", tableLabExternos, buttonAdicionarLabExterno,
                buttonConfigurarLabExterno, buttonRemoverLabExterno, buttonPadraoLabExterno, buttonMetodoLabExterno,
                buttonDesmembrarLabExterno);
    }

    private JPanel montaPanelHospitais() {
        // Every protocol except NENHUM becomes a choice for new integrations.
        for (ProtocoloIntegracaoHospital p : FabricaConfiguradorExamesIntegracaoHospital.getProtocolos()) {
            if (p != ProtocoloIntegracaoHospital.NENHUM) {
                comboProtocoloHospital.addItem(p);
            }
        }
        tableHospitais.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The button cell editor receives the hidden check box through which it signals a click.
        tableHospitais.getColumnModel().getColumn(COL_HOS_CONFIGURAR).setCellEditor(new BotaoConfigurarIntegracaoEditor(checkConfigurarHospital));
        // o editor marca o check ao clicar no botão; a configuração roda nesse momento
        checkConfigurarHospital.addItemListener(new ItemListener() {
            // Only the change to selected starts the configuration; unselecting right away lets
            // the next click select it again, and a missing row selection makes
            // configurarIntegracaoHospital return at once.
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    checkConfigurarHospital.setSelected(false);
                    configurarIntegracaoHospital(tableHospitais.getSelectedRow());
                }
            }
        });
        return painelTabela("Integrações com hospitais", tableHospitais, new JLabel("Sistema"), comboProtocoloHospital,
                buttonAdicionarHospital, buttonRemoverHospital);
    }

    private static ModeloGridTable novoModeloRecipiente() {
        // Shared factory for the collection and triage grids; quantity, volume and the interface
        // flag can be edited.
        return new ModeloGridTable(new String[] {"Código", "Recipiente", "Quantidade", "Volume", "Unidade", "Interfacear"}) {
            @Override
            public boolean isCellEditable(int linha, int coluna) {
                return coluna == COL_REC_QTDE || coluna == COL_REC_VOLUME || coluna == COL_REC_INTERFACE;
            }

            @Override
            public Class<?> getColumnClass(int coluna) {
                // Only the interface column is drawn as a check box.
                return coluna == COL_REC_INTERFACE ? Boolean.class : Object.class;
            }
        };
    }

    private JPanel montaPanelRecipientes() {
        // Same widths for both container grids.
        modeloRecipColeta.setColumnSize(new int[] {50, 250, 80, 80, 60, 70}, tableRecipColeta);
        modeloRecipTriagem.setColumnSize(new int[] {50, 250, 80, 80, 60, 70}, tableRecipTriagem);
        // Collection containers on top and triage containers below, each half of the tab.
        JPanel panel = new JPanel(new GridLayout(2, 1));
        panel.add(painelTabela("Recipientes de coleta", tableRecipColeta, buttonAdicionarRecipColeta, buttonRemoverRecipColeta));
        panel.add(painelTabela("Recipientes de triagem", tableRecipTriagem, buttonAdicionarRecipTriagem, buttonRemoverRecipTriagem));
        return panel;
    }

    private JPanel montaPanelPrecos() {
        // Single selection, because adicionarPreco selects the new row.
        tablePrecos.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        modeloPrecos.setColumnSize(new int[] {50, 200, 150, 90, 80, 80, 60, 60}, tablePrecos);
        // os preços não são apagados na gravação: só se adiciona ou altera
        return painelTabela("Preços por tabela", tablePrecos, buttonAdicionarPreco);
    }

    private JPanel montaPanelConvenios() {
        // Single selection for the convênio grid.
        tableConvenios.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The cell combo offers the same texts as the add combo, so a changed type stays a text
        // Tipos can convert.
        tableConvenios.getColumnModel().getColumn(COL_CON_TIPO).setCellEditor(new javax.swing.DefaultCellEditor(new JComboBox(TIPOS_AUTORIZACAO)));
        modeloConvenios.setColumnSize(new int[] {50, 250, 150, 60}, tableConvenios);
        modeloPrazos.setColumnSize(new int[] {50, 250, 60, 250}, tablePrazos);
        // Authorization per convênio on top, delivery deadline per convênio below.
        JPanel panel = new JPanel(new GridLayout(2, 1));
        panel.add(painelTabela("Autorização por convênio", tableConvenios, new JLabel("Tipo"), comboTipoAutorizacao,
                buttonAdicionarConvenio, buttonRemoverConvenio));
        panel.add(painelTabela("Prazo de entrega por convênio", tablePrazos, buttonAdicionarPrazo, buttonRemoverPrazo));
        return panel;
    }

    private JPanel montaPanelGrupos() {
        modeloGrupos.setColumnSize(new int[] {80, 300}, tableGrupos);
        modeloItens.setColumnSize(new int[] {50, 400}, tableItens);
        // Wider text field for the worksheet item, which sits in the button row.
        textItem.setPreferredSize(new Dimension(300, 20));
        // Groups on top and worksheet items below.
        JPanel panel = new JPanel(new GridLayout(2, 1));
        panel.add(painelTabela("Grupos", tableGrupos, buttonAdicionarGrupo, buttonRemoverGrupo));
        panel.add(painelTabela("Itens da planilha de trabalho", tableItens, textItem, buttonAdicionarItem, buttonRemoverItem));
        return panel;
    }

    private JPanel montaPanelTaxas() {
        // Code and description only; the TaxaVO is held in the hidden third column.
        modeloTaxas.setColumnSize(new int[] {50, 350}, tableTaxas);
        return painelTabela("Taxas", tableTaxas, buttonAdicionarTaxa, buttonRemoverTaxa);
    }

    // ------------------------------------------------------------------------------ membros públicos

    /**
     * Guarda o DadosModelo e mostra os seus dados. Null mantém o que já estava guardado (o Exame
     * passa a cópia e depois null); sem dados o OK cria um DadosModelo novo.
     */
    public void setDadosModelo(DadosModelo dados) {
        // A null argument keeps the stored DadosModelo, but the screen is still reloaded from it,
        // so unsaved changes to the grids are lost.
        if (dados != null) {
            this.dados = dados;
        }
        // Clears every grid before refilling, so repeated calls do not duplicate rows.
        carregaDados();
    }

    /**
     * Returns the same object given to setDadosModelo, or the one confirmar created; its contents
     * reflect the edits only after a successful OK.
     */
    public DadosModelo getDadosModelo() {
        return dados;
    }

    /**
     * Callers read it after the dialog closes to know whether the DadosModelo was written.
     */
    public boolean isOK() {
        return ok;
    }

    /**
     * Editando um material já gravado o código do material não pode mudar.
     */
    public void setEditando(boolean editando) {
        // Only the code field and its search button are locked; all other data stays editable.
        this.editando = editando;
        textMaterial.setEditable(!editando);
        buttonMaterial.setEnabled(!editando);
    }

    /**
     * Faixa de idade do exame, sugerida aos novos modelos; -1 deixa o campo em branco.
     */
    public void setIdade(int idadeIni, int idadeFim, String tipoIdadeIni, String tipoIdadeFim) {
        // Example: setIdade(0, 120, "A", "A") shows "0" and "120" and selects "Anos" twice;
        // passing -1 for either age leaves that field blank.
        textIdadeIni.setText(idadeIni > -1 ? String.valueOf(idadeIni) : "");
        textIdadeFim.setText(idadeFim > -1 ? String.valueOf(idadeFim) : "");
        // An unknown or empty unit letter leaves the combo on its current entry.
        selecionaTipoIdade(comboTipoIdadeIni, tipoIdadeIni);
        selecionaTipoIdade(comboTipoIdadeFim, tipoIdadeFim);
    }

    public void setPerguntasFilial(String perguntasFilial) {
        // Null is stored as "", so getCamposModelo always receives a string.
        this.perguntasFilial = perguntasFilial == null ? "" : perguntasFilial;
    }

    /**
     * Nomes das tags de resultado separados por ";", passados ao configurador do modelo.
     */
    public String getTags() {
        // Returns "" rather than null, because setTags replaces null with "".
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags == null ? "" : tags;
    }

    /**
     * Pesquisa um modelo já configurado (exame, material, modelo, faixa de idade e método) e
     * devolve o registro escolhido, com as chaves exa_codigo, mco_codigo, lay_codigo,
     * ela_idadeini, ela_idadeinitipo, ela_idadefim, ela_idadefimtipo e met_codigo; null sem
     * escolha.
     */
    public static Map pesquisaLayout(Object pai) {
        // Returns null when no search window can be created.
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando modelos de exames");
        if (p == null) {
            return null;
        }
        StringBuilder sql = new StringBuilder();
        // The inner join with examelayoutmetodo lists only models with at least one method, one
        // row per method.
        sql.append("select a.exa_codigo, b.exa_descricao, a.mco_codigo, c.mco_descricao, a.lay_codigo, d.lay_descricao, ");
        sql.append("a.ela_idadeini, a.ela_idadeinitipo, a.ela_idadefim, a.ela_idadefimtipo, e.met_codigo, f.met_descricao ");
        sql.append("from examelayout a ");
        sql.append("join examelayoutmetodo e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo and a.mco_codigo = e.mco_codigo ");
        sql.append("and a.lay_codigo = e.lay_codigo and a.ela_idadeini = e.ela_idadeini and a.ela_idadefim = e.ela_idadefim ");
        sql.append("and a.ela_idadeinitipo = e.ela_idadeinitipo and a.ela_idadefimtipo = e.ela_idadefimtipo ");
        // Left joins, so a row still appears when the exam, material, layout or methodology
        // description is missing.
        sql.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
        sql.append("left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo ");
        sql.append("left join layout d on a.fil_codigo = d.fil_codigo and a.lay_codigo = d.lay_codigo ");
        sql.append("left join metodologia f on e.fil_codigo = f.fil_codigo and e.met_codigo = f.met_codigo ");
        p.setSql(sql.toString());
        p.removerCampos();
        // Only five columns are shown; the other selected columns still come back in the chosen
        // record and are the keys copiarModelo reads.
        p.adicionaCampo("a.exa_codigo", "Exame", 0, "", 2);
        p.adicionaCampo("b.exa_descricao", "Descrição", 0, "", 2);
        p.adicionaCampo("c.mco_descricao", "Material", 0, "", 2);
        p.adicionaCampo("d.lay_descricao", "Modelo", 0, "", 2);
        p.adicionaCampo("f.met_descricao", "Metodologia", 0, "", 2);
        // The search starts filtered and ordered by the exam description, restricted to the
        // default branch.
        p.setFiltroInicial("Descrição", 2);
        p.setOrdem("Descrição");
        p.setFiltro("a.fil_codigo = " + Variaveis.filialPadrao);
        p.setVisible(true);
        // Null when the user closes the search without choosing.
        if (p.selecionouRegistro()) {
            return p.getRegistroSelecionado();
        }
        return null;
    }

    /**
     * Abre o modelo do método em modo de seleção de campo e devolve o nome do campo escolhido,
     * ou null. Usado pelos configuradores de exportação e integração para associar campos.
     */
    public String configuraAssociaCamposDeResultado() {
        // metodoConfigurando wins over the table selection, so a callback during a configurator
        // reaches the method the configurator was opened for; with neither, the picker opens on an
        // empty model.
        MetodoModelo mm = metodoConfigurando != null ? metodoConfigurando : getMetodoSelecionado();
        // When the active window is a dialog, normally the configurator that asked, the picker is
        // owned by it so it opens above it; otherwise the host dialog owns it.
        Window janela = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        Dialog dono = janela instanceof Dialog ? (Dialog) janela : pai;
        DialogoConfigurador configurador = new DialogoConfigurador(dono, "Selecionando campo do resultado", true, false, null, true);
        configurador.setAtributos(mm != null && mm.getModelo() != null ? mm.getModelo() : "");
        configurador.setVisible(true);
        // Null when the picker is cancelled.
        if (configurador.ok()) {
            return configurador.getPropriedadeCampoNome();
        }
        return null;
    }

    // ------------------------------------------------------------------------------ carga e gravação

    private void carregaDados() {
        DadosModelo d = dados;
        // Every grid is emptied first, including the removed-integration list, so nothing from a
        // previous load survives.
        modeloModelos.clear();
        modeloMetodos.clear();
        modeloPrincipios.clear();
        modeloInterfaces.clear();
        modeloLabExternos.clear();
        modeloHospitais.clear();
        hospitaisExcluidos.clear();
        modeloRecipColeta.clear();
        modeloRecipTriagem.clear();
        modeloPrecos.clear();
        modeloConvenios.clear();
        modeloPrazos.clear();
        modeloGrupos.clear();
        modeloItens.clear();
        modeloTaxas.clear();
        // Without data only the material fields and the serum bank unit are reset; other fields
        // keep what they showed.
        if (d == null) {
            textMaterial.setText("");
            labelMaterial.setText("");
            abreviaturaMaterial = "";
            comboTipoSoroteca.setSelectedItem("D");
            return;
        }
        // A code of 0 or less is shown blank, which validaDados will reject.
        textMaterial.setText(d.getCodMatCol() > 0 ? String.valueOf(d.getCodMatCol()) : "");
        labelMaterial.setText(texto(d.getDescMatCol()));
        abreviaturaMaterial = texto(d.getAbrevMatCol());
        textPrazo.setText(d.getCodPrazo() > 0 ? String.valueOf(d.getCodPrazo()) : "");
        labelPrazo.setText(texto(d.getDescPrazo()));
        textMetodo.setText(d.getCodMetodo() > 0 ? String.valueOf(d.getCodMetodo()) : "");
        labelMetodo.setText(texto(d.getDescMetodo()));
        // Keeps the renderer in step with the default methodology just loaded.
        rendererMetodo.setCodigoMetodo(d.getCodMetodo());
        // Page and order are always shown, 0 included.
        textPagina.setText(String.valueOf(d.getPagina()));
        textOrdem.setText(String.valueOf(d.getOrdem()));
        textCodigoAMB.setText(texto(d.getCodigoAMB()));
        textCodigoCBHPM.setText(texto(d.getCodigoCBHPM()));
        textConservacao.setText(texto(d.getConservacao()));
        // -1 or below loads as blank, matching the -1 that gravaDados writes for a blank field.
        textDiasConservacao.setText(d.getDiasConservacao() > -1 ? String.valueOf(d.getDiasConservacao()) : "");
        textTemperaturaInicial.setText(texto(d.getTemperaturaConservacaoInicial()));
        textTemperaturaFinal.setText(texto(d.getTemperaturaConservacaoFinal()));
        textDiasSoroteca.setText(d.getDiasSoroteca() > 0 ? String.valueOf(d.getDiasSoroteca()) : "");
        // Example: a stored unit "S" is not among D, M and A, so it is appended as a fourth item
        // and selected.
        String tipoSoroteca = Funcoes.textoVazio(d.getTipoDiasSoroteca()) ? "D" : d.getTipoDiasSoroteca();
        if (((javax.swing.DefaultComboBoxModel) comboTipoSoroteca.getModel()).getIndexOf(tipoSoroteca) < 0) {
            comboTipoSoroteca.addItem(tipoSoroteca);
        }
        comboTipoSoroteca.setSelectedItem(tipoSoroteca);
        textConservarSoroteca.setText(texto(d.getConservarSoroteca()));
        textCopiasLamina.setText(d.getCopiasEtiquetaLamina() > 0 ? String.valueOf(d.getCopiasEtiquetaLamina()) : "");
        textLimiteQuantificacao.setText(texto(d.getLimiteQuantificacao()));
        // Kept in a field rather than a widget, because only the questions configurator edits it.
        perguntas = texto(d.getPerguntas());

        // Each box mirrors one flag of the DadosModelo, the counterpart of the block in
        // gravaDados.
        checkPadrao.setSelected(d.getMaterialPadrao());
        checkProibido.setSelected(d.getMaterialProibido());
        checkProibidoApoio.setSelected(d.isMaterialProibidoApoio());
        checkMarcarExterno.setSelected(d.getMarcarComoExterno());
        checkImprimirMapa.setSelected(d.getImprimirMapa());
        checkJejum.setSelected(d.getJejum());
        checkObrigaMedicamento.setSelected(d.getObrigaMedicamento());
        checkObrigaDUM.setSelected(d.getObrigaDUM());
        checkObrigaPeso.setSelected(d.getObrigaPeso());
        checkObrigaAltura.setSelected(d.getObrigaAltura());
        checkObrigaVolume.setSelected(d.getObrigaVolume());
        checkObrigaTempoDiurese.setSelected(d.getObrigaTempoDiurese());
        checkObrigaFoto.setSelected(d.getObrigaFotoPaciente());
        checkObrigaBiometria.setSelected(d.getObrigaBiometriaPaciente());
        checkPreparoEspecial.setSelected(d.isPreparoEspecial());
        checkCongelado.setSelected(d.isMaterialCongelado());
        checkDuplaConferencia.setSelected(d.isDuplaConferencia());
        checkExigirProcedencia.setSelected(d.isExigirProcedencia());
        checkExigirPeriodoGestacional.setSelected(d.isExigirPeriodoGestacional());

        // Null orientation texts load as empty areas.
        areaColeta.setText(texto(d.getColeta()));
        areaPreparo.setText(texto(d.getPreparo()));
        areaPrepAmostra.setText(texto(d.getPrepAmostra()));
        areaInadequada.setText(texto(d.getInadequada()));
        areaReferencia.setText(texto(d.getReferencia()));
        areaProcedimento.setText(texto(d.getProcedimento()));
        areaMensagem.setText(texto(d.getMensagem()));
        areaInstrucoesColeta.setText(texto(d.getInstrucoesColeta()));

        // os métodos são copiados, para o cancelar não mexer nos dados recebidos
        for (int i = 0; i < d.getCountModelos(); i++) {
            // Methods that are null in the source are skipped, so the row's list may be shorter
            // than the source count.
            Modelos m = d.getModelos(i);
            ArrayList<MetodoModelo> metodos = new ArrayList<MetodoModelo>();
            for (int j = 0; j < m.getCountMetodoModelo(); j++) {
                MetodoModelo mm = m.getMetodoModelo(j);
                if (mm != null) {
                    metodos.add(new MetodoModelo(mm.getCodigoMetodo(), mm.getDescricaoMetodo(), mm.getModelo(), mm.getMapa(), mm.getNormal(),
                            mm.getXmlExportarTexto(), mm.getDadosBrutos(), mm.getIncerteza()));
                }
            }
            // The default model is marked "*" in column 6 and the copied method list rides in
            // hidden column 7.
            modeloModelos.addLine(new Object[] {String.valueOf(m.getCodigo()), m.getDescricao(), String.valueOf(m.getIdadeMin()),
                    m.getTipoIdadeMin(), String.valueOf(m.getIdadeMax()), m.getTipoIdadeMax(), m.getPadrao() ? "*" : "", metodos});
        }

        for (int i = 0; i < d.getCountPrincipio(); i++) {
            Principio p = d.getPrincipios(i);
            // The four flags go into columns 3 to 6 as Boolean, which the renderers draw as check
            // boxes.
            modeloPrincipios.addLine(new Object[] {String.valueOf(p.getCodigo()), p.getDescricao(), texto(p.getMensagem()),
                    Boolean.valueOf(p.getAumentoA()), Boolean.valueOf(p.getAumentoF()), Boolean.valueOf(p.getDiminuiA()),
                    Boolean.valueOf(p.getDiminuiF())});
        }

        for (int i = 0; i < d.getCountInterfaces(); i++) {
            Interfaces in = d.getInterfaces(i);
            // The methodology appears only when its code is above METODO_NAO_INFORMADO, otherwise
            // ""; the split list is copied into a new ArrayList, so the row holds its own list
            // although the elements are shared.
            modeloInterfaces.addLine(new Object[] {String.valueOf(in.getCodigo()), in.getDescricao(), texto(in.getAlternativo()),
                    texto(in.getMaterial()), String.valueOf(in.getCasasDecimais()),
                    in.getCodigoMetodo() > Interfaces.METODO_NAO_INFORMADO ? new ObjetoMetodo(in.getCodigoMetodo(), texto(in.getDescricaoMetodo())) : "",
                    Boolean.valueOf(in.isCurva()), Boolean.valueOf(in.isValidarResultado()), Boolean.valueOf(in.isBloquear()),
                    in.getInterfaceDesmembrar() != null ? new ArrayList(in.getInterfaceDesmembrar()) : new ArrayList(),
                    Boolean.valueOf(in.isPadrao())});
        }

        for (int i = 0; i < d.getCountLabExternos(); i++) {
            LabExternos l = d.getLabExternos(i);
            // The value is shown with toPlainString, so 1.5E+2 appears as "150"; a null value is
            // blank and a methodology appears only for codes above 0.
            modeloLabExternos.addLine(new Object[] {String.valueOf(l.getLaboratorio()), l.getDescricao(), texto(l.getExame()),
                    String.valueOf(l.getPrazo()), l.getValor() != null ? l.getValor().toPlainString() : "",
                    l.getCodigoMetodo() > 0 ? new ObjetoMetodo(l.getCodigoMetodo(), texto(l.getDescricaoMetodo())) : "",
                    Boolean.valueOf(l.isBloqueado()), texto(l.getProtocolo()), Boolean.valueOf(l.isPadrao()), l.getXmllabexterno(),
                    Boolean.valueOf(l.isExigirCondicaoAmostra()),
                    l.getInterfaceDesmembrar() != null ? new ArrayList(l.getInterfaceDesmembrar()) : new ArrayList()});
        }

        // Integrations come as copies; those already marked excluded go straight to
        // hospitaisExcluidos, so gravaDados still passes them back.
        if (d.getIntegracoesHospitais() != null) {
            for (ExameMatColetaHospitalVO emch : d.getIntegracoesHospitais()) {
                ExameMatColetaHospitalVO vo = copiaIntegracao(emch);
                if (vo.isExcluido()) {
                    hospitaisExcluidos.add(vo);
                } else {
                    modeloHospitais.addLine(new Object[] {vo.getSistema(), "Configurar", vo});
                }
            }
        }
        // Containers, prices, convênios, deadlines, groups, items and taxes are loaded separately.
        carregaListas(d);
    }

    private void carregaListas(DadosModelo d) {
        for (int i = 0; i < d.getCountRecipienteColeta(); i++) {
            RecipienteColeta r = d.getRecipienteColeta(i);
            // Row order matches the COL_REC constants; the interface flag is a Boolean for the
            // check box.
            modeloRecipColeta.addLine(new Object[] {String.valueOf(r.getCodigo()), texto(r.getDescricao()), String.valueOf(r.getQtde()),
                    texto(r.getVolume()), texto(r.getUnidade()), Boolean.valueOf(r.getInterfaciar())});
        }
        for (int i = 0; i < d.getCountRecipienteTriagem(); i++) {
            RecipienteTriagem r = d.getRecipienteTriagem(i);
            modeloRecipTriagem.addLine(new Object[] {String.valueOf(r.getCodigo()), texto(r.getDescricao()), String.valueOf(r.getQtde()),
                    texto(r.getVolume()), texto(r.getUnidade()), Boolean.valueOf(r.getInterfaciar())});
        }
        // o Precos recebido não é alterado: o OK monta um novo a partir da linha
        for (int i = 0; i < d.getCountPrecos(); i++) {
            Precos p = d.getPrecos(i);
            // Null value or percentage shows "0"; the methodology appears only when its code is
            // not null, and the original Precos and its changed flag ride in hidden columns 8 and
            // 9.
            modeloPrecos.addLine(new Object[] {String.valueOf(p.getCodigo()), texto(p.getDescricao()),
                    p.getCodigoMetodologia() != null ? new ObjetoMetodo(p.getCodigoMetodologia().intValue(), texto(p.getDescricaoMetodologia())) : "",
                    texto(p.getAMB()), decimal(p.getValor()), decimal(p.getPercentual()), texto(p.getPorte()),
                    Boolean.valueOf(p.getProibido()), p, Boolean.valueOf(p.getAlterado())});
        }
        for (int i = 0; i < d.getCountConvenios(); i++) {
            Convenios c = d.getConvenios(i);
            // The stored authorization code is turned into the display text the type column and
            // its combo use.
            modeloConvenios.addLine(new Object[] {String.valueOf(c.getCodigo()), texto(c.getFantasia()),
                    Tipos.getTipoAutorizacaoConvenioExame(c.getTipoAutorizacao()), String.valueOf(c.getPrazo())});
        }
        for (int i = 0; i < d.getCountPrazos(); i++) {
            Prazos p = d.getPrazos(i);
            // Convênio and deadline codes with their descriptions, null descriptions as "".
            modeloPrazos.addLine(new Object[] {String.valueOf(p.getCodigoConvenio()), texto(p.getDescricaoConvenio()),
                    String.valueOf(p.getCodigoPrazo()), texto(p.getDescricaoPrazo())});
        }
        for (int i = 0; i < d.getCountGrupos(); i++) {
            Grupos g = d.getGrupos(i);
            // Group codes are kept as text, as they come from the bean.
            modeloGrupos.addLine(new Object[] {texto(g.getCodigo()), texto(g.getDescricao())});
        }
        for (int i = 0; i < d.getCountItensPlanilha(); i++) {
            ItemPlanilha it = d.getItensPlanilha(i);
            // The stored order is kept, which adicionarItemPlanilha later uses to number new
            // items.
            modeloItens.addLine(new Object[] {String.valueOf(it.getOrdem()), texto(it.getDescricao())});
        }
        // as taxas lidas do banco ficam no conjunto temporário; as de uma edição anterior, nos dois
        ArrayList<ExameMaterialColetaTaxaBean> taxas = new ArrayList<ExameMaterialColetaTaxaBean>();
        // Temporary taxes are listed before the main set.
        if (d.getExameMaterialColetaTaxaBeansTemp() != null) {
            taxas.addAll(d.getExameMaterialColetaTaxaBeansTemp());
        }
        if (d.getExameMaterialColetaTaxaBeans() != null) {
            taxas.addAll(d.getExameMaterialColetaTaxaBeans());
        }
        for (ExameMaterialColetaTaxaBean bean : taxas) {
            TaxaVO taxa = bean.getTaxa();
            // A tax present in both sets appears once, as the code is looked up before adding;
            // beans with no tax or no code are skipped.
            if (taxa != null && taxa.getCodigo() != null && modeloTaxas.localizar(COL_TAX_CODIGO, taxa.getCodigo().toString()) < 0) {
                modeloTaxas.addLine(new Object[] {taxa.getCodigo().toString(), descricaoTaxa(taxa), taxa});
            }
        }
    }

    /**
     * Descrição da taxa; o bean lido do banco pode trazer só o código.
     */
    private String descricaoTaxa(TaxaVO taxa) {
        // The description carried by the VO is used when present.
        if (!Funcoes.textoVazio(taxa.getDescricao())) {
            return taxa.getDescricao();
        }
        try {
            // Otherwise the tax is read from the default branch by code; a missing record or an
            // error gives "".
            TaxaVO vo = (TaxaVO) serviceTaxa.getVO(Variaveis.filialPadrao, taxa.getCodigo().toString());
            return vo != null ? texto(vo.getDescricao()) : "";
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(pai, ex.getMessage(), ex.getStackTrace(), "ExameMatCol");
            return "";
        }
    }

    private ExameMatColetaHospitalVO copiaIntegracao(ExameMatColetaHospitalVO emch) {
        // New VO with the same field values; the material VO itself is the same reference, which
        // is why gravaDados gives active rows a new one.
        ExameMatColetaHospitalVO vo = new ExameMatColetaHospitalVO();
        vo.setFilial(emch.getFilial());
        vo.setExame(emch.getExame());
        vo.setMatColeta(emch.getMatColeta());
        vo.setSistema(emch.getSistema());
        vo.setXmlConfiguracao(emch.getXmlConfiguracao());
        vo.setExcluido(emch.isExcluido());
        return vo;
    }

    private boolean validaDados() {
        // Checks run in screen order and stop at the first failure, moving the focus to the field
        // at fault.
        if (getInteiro(textMaterial.getText(), 0) <= 0 || Funcoes.textoVazio(labelMaterial.getText())) {
            Funcoes.mensagem(this, "Informe um material coletado válido.", Funcoes.MENSAGEM_AVISO);
            textMaterial.grabFocus();
            return false;
        }
        // The deadline is required with the same rule as the material: positive code and found
        // description.
        if (getInteiro(textPrazo.getText(), 0) <= 0 || Funcoes.textoVazio(labelPrazo.getText())) {
            Funcoes.mensagem(this, "Informe um prazo de entrega válido.", Funcoes.MENSAGEM_AVISO);
            textPrazo.grabFocus();
            return false;
        }
        // The methodology is optional, but a typed code must have been found.
        if (!Funcoes.textoVazio(textMetodo.getText()) && Funcoes.textoVazio(labelMetodo.getText())) {
            Funcoes.mensagem(this, "A metodologia padrão informada não existe.", Funcoes.MENSAGEM_AVISO);
            textMetodo.grabFocus();
            return false;
        }
        // Open cell editors are closed so their values reach the models before the checks below
        // and before gravaDados reads the rows.
        if (tableInterfaces.isEditing()) {
            tableInterfaces.getCellEditor().stopCellEditing();
        }
        if (tableLabExternos.isEditing()) {
            tableLabExternos.getCellEditor().stopCellEditing();
        }
        if (tablePrincipios.isEditing()) {
            tablePrincipios.getCellEditor().stopCellEditing();
        }
        JTable[] tabelas = {tableRecipColeta, tableRecipTriagem, tablePrecos, tableConvenios, tableItens};
        for (JTable t : tabelas) {
            if (t.isEditing()) {
                t.getCellEditor().stopCellEditing();
            }
        }
        // Both container grids must pass; the first bad row shows its message.
        if (!validaRecipientes(modeloRecipColeta) || !validaRecipientes(modeloRecipTriagem)) {
            return false;
        }
        // Values and percentages must be numeric after limpaDecimal, because gravaListas builds a
        // BigDecimal from them and would otherwise throw.
        for (int i = 0; i < modeloPrecos.getRowCount(); i++) {
            if (!Funcoes.isNumeric(Funcoes.limpaDecimal(celula(modeloPrecos, i, COL_PRE_VALOR)))
                    || !Funcoes.isNumeric(Funcoes.limpaDecimal(celula(modeloPrecos, i, COL_PRE_PERCENTUAL)))) {
                Funcoes.mensagem(this, "Informe valor e percentual numéricos no preço da tabela " + celula(modeloPrecos, i, COL_PRE_TABELA) + ".", Funcoes.MENSAGEM_AVISO);
                return false;
            }
        }
        // A convênio with type "Prazo" needs a positive prazo; other types ignore the column.
        for (int i = 0; i < modeloConvenios.getRowCount(); i++) {
            if ("Prazo".equals(celula(modeloConvenios, i, COL_CON_TIPO)) && getInteiro(celula(modeloConvenios, i, COL_CON_PRAZO), 0) <= 0) {
                Funcoes.mensagem(this, "Informe o prazo do convênio " + celula(modeloConvenios, i, COL_CON_FANTASIA) + ".", Funcoes.MENSAGEM_AVISO);
                return false;
            }
        }
        return true;
    }

    private void gravaDados(DadosModelo d) {
        // Also the material code given to the active hospital integrations and to every tax bean
        // in gravaListas.
        int codigoMaterial = getInteiro(textMaterial.getText(), 0);
        d.setMatCol(codigoMaterial, labelMaterial.getText(), abreviaturaMaterial);
        d.setPrazo(getInteiro(textPrazo.getText(), 0), labelPrazo.getText());
        d.setMetodo(getInteiro(textMetodo.getText(), 0), labelMetodo.getText());
        d.setPagina(getInteiro(textPagina.getText(), 0));
        d.setOrdem(getInteiro(textOrdem.getText(), 0));
        d.setCodigoAMB(textCodigoAMB.getText());
        d.setCodigoCBHPM(textCodigoCBHPM.getText());
        d.setConservacao(textConservacao.getText());
        // A blank or non-numeric field becomes -1, the value carregaDados shows as blank.
        d.setDiasConservacao(getInteiro(textDiasConservacao.getText(), -1));
        d.setTemperaturaConservacaoInicial(textTemperaturaInicial.getText());
        d.setTemperaturaConservacaoFinal(textTemperaturaFinal.getText());
        d.setDiasSoroteca(getInteiro(textDiasSoroteca.getText(), 0));
        d.setTipoDiasSoroteca((String) comboTipoSoroteca.getSelectedItem());
        d.setConservarSoroteca(textConservarSoroteca.getText());
        // A blank field is written as 0 copies.
        d.setCopiasEtiquetaLamina(Integer.valueOf(getInteiro(textCopiasLamina.getText(), 0)));
        d.setLimiteQuantificacao(textLimiteQuantificacao.getText());
        // The questions edited in configurarPerguntas, or those loaded, if never opened.
        d.setPergunta(perguntas);

        // Each flag is copied from its box, the counterpart of the block in carregaDados.
        d.setMaterialPadrao(checkPadrao.isSelected());
        d.setMaterialProibido(checkProibido.isSelected());
        d.setMaterialProibidoApoio(checkProibidoApoio.isSelected());
        d.setMarcarComoExterno(checkMarcarExterno.isSelected());
        d.setImprimirMapa(checkImprimirMapa.isSelected());
        d.setJejum(checkJejum.isSelected());
        d.setObrigaMedicamento(checkObrigaMedicamento.isSelected());
        d.setObrigaDUM(checkObrigaDUM.isSelected());
        d.setObrigaPeso(checkObrigaPeso.isSelected());
        d.setObrigaAltura(checkObrigaAltura.isSelected());
        d.setObrigaVolume(checkObrigaVolume.isSelected());
        d.setObrigaTempoDiurese(checkObrigaTempoDiurese.isSelected());
        d.setObrigaFotoPaciente(checkObrigaFoto.isSelected());
        d.setObrigaBiometriaPaciente(checkObrigaBiometria.isSelected());
        d.setPreparoEspecial(checkPreparoEspecial.isSelected());
        d.setMaterialCongelado(checkCongelado.isSelected());
        d.setDuplaConferencia(checkDuplaConferencia.isSelected());
        d.setExigirProcedencia(checkExigirProcedencia.isSelected());
        d.setExigirPeriodoGestacional(checkExigirPeriodoGestacional.isSelected());

        // Orientation texts are written as shown, so an empty area becomes "".
        d.setColeta(areaColeta.getText());
        d.setPreparo(areaPreparo.getText());
        d.setPrepAmostra(areaPrepAmostra.getText());
        d.setInadequada(areaInadequada.getText());
        d.setReferencia(areaReferencia.getText());
        d.setProcedimento(areaProcedimento.getText());
        d.setMensagem(areaMensagem.getText());
        d.setInstrucoesColeta(areaInstrucoesColeta.getText());

        // The models are rebuilt from the rows; the row's own method list object is passed to
        // addModelos, with any configurator changes.
        d.clearModelos();
        for (int i = 0; i < modeloModelos.getRowCount(); i++) {
            d.addModelos(getInteiro(celula(modeloModelos, i, COL_MOD_CODIGO), 0), celula(modeloModelos, i, COL_MOD_DESCRICAO),
                    getInteiro(celula(modeloModelos, i, COL_MOD_IDADE_INI), 0), celula(modeloModelos, i, COL_MOD_TIPO_INI),
                    getInteiro(celula(modeloModelos, i, COL_MOD_IDADE_FIM), 0), celula(modeloModelos, i, COL_MOD_TIPO_FIM),
                    "*".equals(celula(modeloModelos, i, COL_MOD_PADRAO)), (ArrayList) modeloModelos.getValueAt(i, COL_MOD_METODOS));
        }

        d.clearPrincipio();
        for (int i = 0; i < modeloPrincipios.getRowCount(); i++) {
            // Flags are read from columns 3 to 6, the same order as the table headers.
            d.addPrincipios(getInteiro(celula(modeloPrincipios, i, COL_PRC_CODIGO), 0), celula(modeloPrincipios, i, COL_PRC_DESCRICAO),
                    celula(modeloPrincipios, i, COL_PRC_MENSAGEM), marcado(modeloPrincipios, i, 3), marcado(modeloPrincipios, i, 4),
                    marcado(modeloPrincipios, i, 5), marcado(modeloPrincipios, i, 6));
        }

        d.clearInterfaces();
        for (int i = 0; i < modeloInterfaces.getRowCount(); i++) {
            Object metodo = modeloInterfaces.getValueAt(i, COL_INT_METODO);
            // Blank decimals become -1; a row without an ObjetoMetodo gets METODO_NAO_INFORMADO
            // and a null description.
            d.addInterfaces(getInteiro(celula(modeloInterfaces, i, COL_INT_CODIGO), 0), celula(modeloInterfaces, i, COL_INT_DESCRICAO),
                    celula(modeloInterfaces, i, COL_INT_ALTERNATIVO), celula(modeloInterfaces, i, COL_INT_MATERIAL),
                    getInteiro(celula(modeloInterfaces, i, COL_INT_DECIMAIS), -1), marcado(modeloInterfaces, i, COL_INT_PADRAO),
                    metodo instanceof ObjetoMetodo ? ((ObjetoMetodo) metodo).getCodigo() : Interfaces.METODO_NAO_INFORMADO,
                    metodo instanceof ObjetoMetodo ? metodo.toString() : null, marcado(modeloInterfaces, i, COL_INT_CURVA),
                    marcado(modeloInterfaces, i, COL_INT_VALIDAR), marcado(modeloInterfaces, i, COL_INT_BLOQUEAR),
                    (ArrayList) modeloInterfaces.getValueAt(i, COL_INT_DESMEMBRAR));
        }

        // sempre há um laboratório padrão quando há laboratórios: o índice do padrão no
        // DadosModelo só muda quando um laboratório padrão é adicionado
        boolean temPadrao = false;
        // Example: three laboratories, none marked default, so row 0 is set to TRUE in the table
        // model before writing.
        for (int i = 0; i < modeloLabExternos.getRowCount(); i++) {
            temPadrao = temPadrao || marcado(modeloLabExternos, i, COL_LAB_PADRAO);
        }
        if (!temPadrao && modeloLabExternos.getRowCount() > 0) {
            modeloLabExternos.setValueAt(Boolean.TRUE, 0, COL_LAB_PADRAO);
        }
        // The laboratories are rebuilt from the rows after the default rule is applied.
        d.clearLabExternos();
        for (int i = 0; i < modeloLabExternos.getRowCount(); i++) {
            Object metodo = modeloLabExternos.getValueAt(i, COL_LAB_METODO);
            // A comma decimal separator becomes a dot, so "12,50" is written as 12.50; text that
            // is still not numeric writes a null value, and a blank prazo becomes -1.
            String valor = celula(modeloLabExternos, i, COL_LAB_VALOR).replace(",", ".");
            d.addLabExternos(getInteiro(celula(modeloLabExternos, i, COL_LAB_CODIGO), 0), celula(modeloLabExternos, i, COL_LAB_DESCRICAO),
                    celula(modeloLabExternos, i, COL_LAB_EXAME), (String) modeloLabExternos.getValueAt(i, COL_LAB_XML),
                    celula(modeloLabExternos, i, COL_LAB_PROTOCOLO), marcado(modeloLabExternos, i, COL_LAB_PADRAO),
                    getInteiro(celula(modeloLabExternos, i, COL_LAB_PRAZO), -1), Funcoes.isNumeric(valor) ? new BigDecimal(valor) : null,
                    Integer.valueOf(metodo instanceof ObjetoMetodo ? ((ObjetoMetodo) metodo).getCodigo() : 0),
                    metodo instanceof ObjetoMetodo ? metodo.toString() : null, marcado(modeloLabExternos, i, COL_LAB_BLOQUEADO),
                    marcado(modeloLabExternos, i, COL_LAB_CONDICAO), (ArrayList) modeloLabExternos.getValueAt(i, COL_LAB_DESMEMBRAR));
        }

        // as integrações removidas seguem na lista marcadas como excluídas
        ArrayList<ExameMatColetaHospitalVO> integracoes = new ArrayList<ExameMatColetaHospitalVO>(hospitaisExcluidos);
        // Rows still in the grid follow the removed ones; each VO comes from hidden column 2.
        for (int i = 0; i < modeloHospitais.getRowCount(); i++) {
            integracoes.add((ExameMatColetaHospitalVO) modeloHospitais.getValueAt(i, COL_HOS_VO));
        }
        // material novo em cada integração, pois o VO do material pode ser compartilhado com outra linha
        for (ExameMatColetaHospitalVO vo : integracoes) {
            // Excluded integrations keep their previous material; active ones get the current code
            // and the branch of their previous material, or a null branch when they had none.
            if (!vo.isExcluido()) {
                MaterialColetaVO material = new MaterialColetaVO();
                material.setFilial(vo.getMatColeta() != null ? vo.getMatColeta().getFilial() : null);
                material.setCodigo(Integer.valueOf(codigoMaterial));
                vo.setMatColeta(material);
            }
        }
        // The list replaces the integrations of the DadosModelo, the removed ones included.
        d.setIntegracoesHospitais(integracoes);

        // The remaining lists are written from the same material code.
        gravaListas(d, codigoMaterial);
    }

    private static Set<ExameMaterialColetaTaxaBean> copiaTaxas(Set<ExameMaterialColetaTaxaBean> taxas) {
        // Null becomes an empty set; otherwise a new HashSet holding the same beans.
        return taxas != null ? new HashSet<ExameMaterialColetaTaxaBean>(taxas) : new HashSet<ExameMaterialColetaTaxaBean>();
    }

    private boolean validaRecipientes(ModeloGridTable modelo) {
        // The quantity must parse to 0 or more, so a blank or non-numeric cell fails; the volume
        // may be blank, but if typed it must be numeric after limpaDecimal, as "2,5".
        for (int i = 0; i < modelo.getRowCount(); i++) {
            String volume = celula(modelo, i, COL_REC_VOLUME);
            if (getInteiro(celula(modelo, i, COL_REC_QTDE), -1) < 0
                    || (!Funcoes.textoVazio(volume) && !Funcoes.isNumeric(Funcoes.limpaDecimal(volume)))) {
                Funcoes.mensagem(this, "Informe quantidade e volume numéricos no recipiente " + celula(modelo, i, COL_REC_DESCRICAO) + ".", Funcoes.MENSAGEM_AVISO);
                return false;
            }
        }
        return true;
    }

    private void gravaListas(DadosModelo d, int codigoMaterial) {
        // Both container lists are cleared and rebuilt from their grids in row order.
        d.clearRecipColeta();
        for (int i = 0; i < modeloRecipColeta.getRowCount(); i++) {
            d.addRecipColeta(getInteiro(celula(modeloRecipColeta, i, COL_REC_CODIGO), 0), celula(modeloRecipColeta, i, COL_REC_DESCRICAO),
                    getInteiro(celula(modeloRecipColeta, i, COL_REC_QTDE), 0), celula(modeloRecipColeta, i, COL_REC_VOLUME),
                    celula(modeloRecipColeta, i, COL_REC_UNIDADE), marcado(modeloRecipColeta, i, COL_REC_INTERFACE));
        }
        d.clearRecipTriagem();
        for (int i = 0; i < modeloRecipTriagem.getRowCount(); i++) {
            d.addRecipTriagem(getInteiro(celula(modeloRecipTriagem, i, COL_REC_CODIGO), 0), celula(modeloRecipTriagem, i, COL_REC_DESCRICAO),
                    getInteiro(celula(modeloRecipTriagem, i, COL_REC_QTDE), 0), celula(modeloRecipTriagem, i, COL_REC_VOLUME),
                    celula(modeloRecipTriagem, i, COL_REC_UNIDADE), marcado(modeloRecipTriagem, i, COL_REC_INTERFACE));
        }

        // só os preços alterados são gravados pelo Exame
        d.clearPrecos();
        // The hidden original Precos supplies currency, porte value, the CBHPM flag and UCO; a row
        // added here has none, so it writes null, ZERO, false and ZERO.
        for (int i = 0; i < modeloPrecos.getRowCount(); i++) {
            Precos p = (Precos) modeloPrecos.getValueAt(i, COL_PRE_OBJETO);
            Object metodo = modeloPrecos.getValueAt(i, COL_PRE_METODO);
            // The BigDecimal conversions rely on validaDados having accepted the value and
            // percentage.
            d.addPrecos(getInteiro(celula(modeloPrecos, i, COL_PRE_CODIGO), 0), celula(modeloPrecos, i, COL_PRE_TABELA),
                    celula(modeloPrecos, i, COL_PRE_AMB), new BigDecimal(Funcoes.limpaDecimal(celula(modeloPrecos, i, COL_PRE_VALOR))),
                    p != null ? p.getMoeda() : null, marcado(modeloPrecos, i, COL_PRE_PROIBIDO),
                    new BigDecimal(Funcoes.limpaDecimal(celula(modeloPrecos, i, COL_PRE_PERCENTUAL))), celula(modeloPrecos, i, COL_PRE_PORTE),
                    p != null ? p.getValorPorte() : BigDecimal.ZERO, p != null && p.isCbhpm(),
                    metodo instanceof ObjetoMetodo ? Integer.valueOf(((ObjetoMetodo) metodo).getCodigo()) : null,
                    metodo instanceof ObjetoMetodo ? metodo.toString() : null, p != null ? p.getUco() : BigDecimal.ZERO,
                    marcado(modeloPrecos, i, COL_PRE_ALTERADO));
        }

        d.clearConvenios();
        for (int i = 0; i < modeloConvenios.getRowCount(); i++) {
            // The display text goes back to its code; the prazo is written only for type "Prazo",
            // otherwise 0.
            String tipo = Tipos.tipoAutorizacaoConvenioExame(celula(modeloConvenios, i, COL_CON_TIPO));
            d.addConvenio(getInteiro(celula(modeloConvenios, i, COL_CON_CODIGO), 0), celula(modeloConvenios, i, COL_CON_FANTASIA), tipo,
                    "Prazo".equals(celula(modeloConvenios, i, COL_CON_TIPO)) ? getInteiro(celula(modeloConvenios, i, COL_CON_PRAZO), 0) : 0);
        }
        // Deadlines, groups and items are rebuilt from their grids in row order.
        d.clearPrazos();
        for (int i = 0; i < modeloPrazos.getRowCount(); i++) {
            d.addPrazos(getInteiro(celula(modeloPrazos, i, COL_PRZ_CONVENIO), 0), celula(modeloPrazos, i, COL_PRZ_FANTASIA),
                    getInteiro(celula(modeloPrazos, i, COL_PRZ_CODIGO), 0), celula(modeloPrazos, i, COL_PRZ_DESCRICAO));
        }
        d.clearGrupos();
        for (int i = 0; i < modeloGrupos.getRowCount(); i++) {
            d.addGrupos(celula(modeloGrupos, i, COL_GRP_CODIGO), celula(modeloGrupos, i, COL_GRP_DESCRICAO));
        }
        d.clearItensPlanilha();
        for (int i = 0; i < modeloItens.getRowCount(); i++) {
            // Blank or non-numeric order is written as 0.
            d.addItensPlanilha(getInteiro(celula(modeloItens, i, COL_ITE_ORDEM), 0), celula(modeloItens, i, COL_ITE_ITEM));
        }

        // O Exame apaga as taxas do conjunto temporário e as excluídas e insere as do conjunto
        // principal quando o material foi alterado; num material novo insere as do temporário.
        // Os dois recebem as taxas da tabela; as retiradas vão para as excluídas (removerTaxa).
        Set<ExameMaterialColetaTaxaBean> taxas = new HashSet<ExameMaterialColetaTaxaBean>();
        // One bean per tax row, all for the default branch and the current material code.
        for (int i = 0; i < modeloTaxas.getRowCount(); i++) {
            ExameMaterialColetaTaxaBean bean = new ExameMaterialColetaTaxaBean();
            FilialVO filial = new FilialVO();
            filial.setCodigo(Integer.valueOf(Variaveis.filialPadrao));
            bean.setFilial(filial);
            MaterialColetaVO material = new MaterialColetaVO();
            material.setFilial(filial);
            material.setCodigo(Integer.valueOf(codigoMaterial));
            bean.setMaterialColetado(material);
            bean.setTaxa((TaxaVO) modeloTaxas.getValueAt(i, COL_TAX_VO));
            taxas.add(bean);
        }
        // Every tax the DadosModelo held before this save, from both sets.
        ArrayList<ExameMaterialColetaTaxaBean> anteriores = new ArrayList<ExameMaterialColetaTaxaBean>();
        if (d.getExameMaterialColetaTaxaBeans() != null) {
            anteriores.addAll(d.getExameMaterialColetaTaxaBeans());
        }
        if (d.getExameMaterialColetaTaxaBeansTemp() != null) {
            anteriores.addAll(d.getExameMaterialColetaTaxaBeansTemp());
        }
        // cópias dos conjuntos, que o clone do Exame compartilha com o DadosModelo de antes da edição
        d.setExameMaterialColetaTaxaBeans(copiaTaxas(d.getExameMaterialColetaTaxaBeans()));
        // The temporary set and its excluded set are also copied before removerTaxa changes them.
        d.setExameMaterialColetaTaxaBeansTemp(copiaTaxas(d.getExameMaterialColetaTaxaBeansTemp()));
        d.setExameMaterialColetaTaxaBeansTempExcluidos(copiaTaxas(d.getExameMaterialColetaTaxaBeansTempExcluidos()));
        // Each earlier tax whose code is no longer in the grid goes through removerTaxa. Example:
        // taxes 3 and 7 before, only 7 in the grid, so tax 3 is removed.
        for (ExameMaterialColetaTaxaBean bean : anteriores) {
            if (bean.getTaxa() != null && bean.getTaxa().getCodigo() != null
                    && modeloTaxas.localizar(COL_TAX_CODIGO, bean.getTaxa().getCodigo().toString()) < 0) {
                d.removerTaxa(bean.getTaxa());
            }
        }
        // Both sets end with the grid's taxes; the temporary set is a separate HashSet, so later
        // changes to one do not show in the other.
        d.setExameMaterialColetaTaxaBeans(taxas);
        d.setExameMaterialColetaTaxaBeansTemp(new HashSet<ExameMaterialColetaTaxaBean>(taxas));
    }

    // ------------------------------------------------------------------------------------ ações

    public void actionPerformed(ActionEvent e) {
        // Each source is compared by identity; any exception from a handler is shown through
        // ErrorLogger and the panel stays open.
        Object fonte = e.getSource();
        try {
            if (fonte == buttonOK) {
                // Validation, writing and closing all happen in confirmar.
                confirmar();
            } else if (fonte == buttonCancelar) {
                // Closes without touching the DadosModelo.
                ok = false;
                pai.dispose();
            } else if (fonte == buttonMaterial) {
                // The chosen code is written and buscaMaterial reloads description and
                // abbreviation from the database.
                Hashtable h = Pesquisas.materialColeta(pai, true);
                if (h != null) {
                    textMaterial.setText(h.get("mco_codigo").toString());
                    buscaMaterial();
                }
            } else if (fonte == buttonPrazo) {
                // Code and description come straight from the chosen row.
                Hashtable h = Pesquisas.prazoEntrega(pai, true);
                if (h != null) {
                    textPrazo.setText(h.get("prz_codigo").toString());
                    labelPrazo.setText(h.get("prz_descricao").toString());
                }
            } else if (fonte == buttonMetodo) {
                // The renderer gets the new default methodology and the methods table is redrawn
                // with it.
                Hashtable h = Pesquisas.metodologia(pai, true);
                if (h != null) {
                    textMetodo.setText(h.get("met_codigo").toString());
                    labelMetodo.setText(h.get("met_descricao").toString());
                    rendererMetodo.setCodigoMetodo(getInteiro(textMetodo.getText(), 0));
                    tableMetodos.repaint();
                }
            } else if (fonte == buttonPerguntas) {
                configurarPerguntas();
            } else if (fonte == buttonLayout) {
                // Only fills the entry fields; the row is added by the Adicionar button.
                Hashtable h = Pesquisas.layout(pai, true);
                if (h != null) {
                    textLayout.setText(h.get("lay_codigo").toString());
                    labelLayout.setText(h.get("lay_descricao").toString());
                }
            } else if (fonte == buttonAdicionarModelo) {
                adicionarModelo();
            } else if (fonte == buttonRemoverModelo) {
                // The methods table is emptied after the remove step.
                removerLinha(tableModelos, modeloModelos, "o modelo");
                modeloMetodos.clear();
            } else if (fonte == buttonPadraoModelo) {
                // Toggles the mark of the selected row only; other rows keep theirs, so several
                // rows may be default. Example: row 1 marked "*" becomes "".
                int linha = tableModelos.getSelectedRow();
                if (linha > -1) {
                    modeloModelos.setValueAt("*".equals(celula(modeloModelos, linha, COL_MOD_PADRAO)) ? "" : "*", linha, COL_MOD_PADRAO);
                }
            } else if (fonte == buttonAdicionarMetodo) {
                adicionarMetodo();
            } else if (fonte == buttonRemoverMetodo) {
                removerMetodo();
            } else if (fonte == buttonConfigurarModelo || fonte == buttonConfigurarMapa || fonte == buttonConfigurarNormal) {
                configurarModeloMetodo(fonte);
            } else if (fonte == buttonIncerteza) {
                configurarIncerteza();
            } else if (fonte == buttonCopiarModelo) {
                copiarModelo();
            } else if (fonte == buttonExportar) {
                // The export menu opens only with a method selected, because every export edits
                // that method's xml.
                if (getMetodoSelecionado() != null) {
                    menuExportar.show(buttonExportar, 0, buttonExportar.getHeight());
                } else {
                    Funcoes.mensagem(this, "Selecione o método do modelo.", Funcoes.MENSAGEM_ERRO);
                }
            } else if (itensExportar.containsKey(fonte)) {
                // The item's tag chooses the configurator.
                configurarExportacao(itensExportar.get(fonte));
            } else if (fonte == buttonAdicionarPrincipio) {
                // A principle already present is skipped without a message; new ones start with an
                // empty message and all flags off.
                Hashtable h = Pesquisas.principios(pai, true);
                if (h != null && modeloPrincipios.localizar(COL_PRC_CODIGO, h.get("prc_codigo").toString()) < 0) {
                    modeloPrincipios.addLine(new Object[] {h.get("prc_codigo").toString(), h.get("prc_descricao").toString(), "",
                            Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE});
                }
            } else if (fonte == buttonRemoverPrincipio) {
                removerLinha(tablePrincipios, modeloPrincipios, "o princípio");
            } else if (fonte == buttonAdicionarInterface) {
                // A new interface starts with decimals "-1", no methodology, flags off and an
                // empty split list; the first interface added is marked default.
                Hashtable h = Pesquisas.interfaces(pai, true);
                if (h != null && modeloInterfaces.localizar(COL_INT_CODIGO, h.get("int_codigo").toString()) < 0) {
                    modeloInterfaces.addLine(new Object[] {h.get("int_codigo").toString(), h.get("int_descricao").toString(), "", "", "-1", "",
                            Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, new ArrayList(), Boolean.valueOf(modeloInterfaces.getRowCount() == 0)});
                }
            } else if (fonte == buttonRemoverInterface) {
                removerLinha(tableInterfaces, modeloInterfaces, "a interface");
            } else if (fonte == buttonMetodoInterface) {
                escolherMetodo(tableInterfaces, modeloInterfaces, COL_INT_METODO);
            } else if (fonte == buttonDesmembrarInterface) {
                // Splitting an interface passes the interface code and no laboratory code.
                int linha = tableInterfaces.getSelectedRow();
                if (linha > -1) {
                    desmembrar(tableInterfaces, modeloInterfaces, COL_INT_DESCRICAO, COL_INT_DESMEMBRAR, false, null,
                            getInteiro(celula(modeloInterfaces, linha, COL_INT_CODIGO), -1));
                }
            } else if (fonte == buttonAdicionarLabExterno) {
                adicionarLabExterno();
            } else if (fonte == buttonConfigurarLabExterno) {
                // Works only with a row selected.
                int linha = tableLabExternos.getSelectedRow();
                if (linha > -1) {
                    relacionarExameLabExterno(linha);
                }
            } else if (fonte == buttonRemoverLabExterno) {
                removerLinha(tableLabExternos, modeloLabExternos, "o laboratório externo");
            } else if (fonte == buttonPadraoLabExterno) {
                // Sets Padrão TRUE on the selected row and FALSE on the others; with no selection
                // the loop does not run. Example: row 1 of three gives FALSE, TRUE, FALSE.
                int linha = tableLabExternos.getSelectedRow();
                for (int i = 0; linha > -1 && i < modeloLabExternos.getRowCount(); i++) {
                    modeloLabExternos.setValueAt(Boolean.valueOf(i == linha), i, COL_LAB_PADRAO);
                }
                tableLabExternos.repaint();
            } else if (fonte == buttonMetodoLabExterno) {
                escolherMetodo(tableLabExternos, modeloLabExternos, COL_LAB_METODO);
            } else if (fonte == buttonDesmembrarLabExterno) {
                // Splitting a laboratory passes the laboratory code and -1 as interface code, with
                // the exam column as title.
                int linha = tableLabExternos.getSelectedRow();
                if (linha > -1) {
                    desmembrar(tableLabExternos, modeloLabExternos, COL_LAB_EXAME, COL_LAB_DESMEMBRAR, true,
                            celula(modeloLabExternos, linha, COL_LAB_CODIGO), -1);
                }
            } else if (fonte == buttonAdicionarRecipColeta) {
                // "C" and "T" choose which container type the search offers.
                adicionarRecipiente(modeloRecipColeta, "C");
            } else if (fonte == buttonRemoverRecipColeta) {
                removerLinha(tableRecipColeta, modeloRecipColeta, "o recipiente");
            } else if (fonte == buttonAdicionarRecipTriagem) {
                adicionarRecipiente(modeloRecipTriagem, "T");
            } else if (fonte == buttonRemoverRecipTriagem) {
                removerLinha(tableRecipTriagem, modeloRecipTriagem, "o recipiente");
            } else if (fonte == buttonAdicionarPreco) {
                adicionarPreco();
            } else if (fonte == buttonAdicionarConvenio) {
                adicionarConvenio();
            } else if (fonte == buttonRemoverConvenio) {
                removerLinha(tableConvenios, modeloConvenios, "o convênio");
            } else if (fonte == buttonAdicionarPrazo) {
                adicionarPrazoConvenio();
            } else if (fonte == buttonRemoverPrazo) {
                removerLinha(tablePrazos, modeloPrazos, "o prazo");
            } else if (fonte == buttonAdicionarGrupo) {
                Hashtable h = Pesquisas.grupo(pai, true);
                if (h != null) {
                    if (modeloGrupos.localizar(COL_GRP_CODIGO, h.get("grp_codigo").toString()) > -1) {
                        Funcoes.mensagem(this, "Grupo já cadastrado para o material.", Funcoes.MENSAGEM_ERRO);
                    } else {
                        modeloGrupos.addLine(new Object[] {h.get("grp_codigo").toString(), h.get("grp_descricao").toString()});
                    }
                }
            } else if (fonte == buttonRemoverGrupo) {
                removerLinha(tableGrupos, modeloGrupos, "o grupo");
            } else if (fonte == buttonAdicionarItem) {
                adicionarItemPlanilha();
            } else if (fonte == buttonRemoverItem) {
                removerLinha(tableItens, modeloItens, "o item");
            } else if (fonte == buttonAdicionarTaxa) {
                // A chosen tax already in the grid is refused with a message.
                TaxaVO taxa = (TaxaVO) serviceTaxa.pesquisaVO(pai, new TaxaVO(), "Pesquisando taxas", true);
                if (taxa != null && taxa.getCodigo() != null) {
                    if (modeloTaxas.localizar(COL_TAX_CODIGO, taxa.getCodigo().toString()) > -1) {
                        Funcoes.mensagem(this, "Taxa já cadastrada para o material.", Funcoes.MENSAGEM_ERRO);
                    } else {
                        modeloTaxas.addLine(new Object[] {taxa.getCodigo().toString(), texto(taxa.getDescricao()), taxa});
                    }
                }
            } else if (fonte == buttonRemoverTaxa) {
                removerLinha(tableTaxas, modeloTaxas, "a taxa");
            } else if (fonte == buttonAdicionarHospital) {
                adicionarIntegracaoHospital();
            } else if (fonte == buttonRemoverHospital) {
                // The VO is marked excluded and moved to hospitaisExcluidos, so the removal is
                // carried to the DadosModelo on OK.
                int linha = tableHospitais.getSelectedRow();
                if (linha > -1 && Funcoes.mensagem(this, "Deseja remover a integração selecionada?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                    ExameMatColetaHospitalVO vo = (ExameMatColetaHospitalVO) modeloHospitais.getValueAt(linha, COL_HOS_VO);
                    vo.setExcluido(true);
                    hospitaisExcluidos.add(vo);
                    modeloHospitais.removeLine(linha);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(pai, ex.getMessage(), ex.getStackTrace(), "ExameMatCol");
        }
    }

    private void confirmar() {
        // On failure the dialog stays open with the message from validaDados.
        if (!validaDados()) {
            return;
        }
        // With no DadosModelo given, a new one is created for this exam.
        if (dados == null) {
            dados = new DadosModelo();
            dados.setCodExame(codigoExame);
        }
        gravaDados(dados);
        // Set only after writing, so isOK is true only for data already written.
        ok = true;
        pai.dispose();
    }

    private void buscaMaterial() {
        // The label and abbreviation are cleared first, so an unknown or invalid code leaves them
        // empty and validaDados rejects it.
        int codigo = getInteiro(textMaterial.getText(), 0);
        labelMaterial.setText("");
        abreviaturaMaterial = "";
        if (codigo > 0) {
            try {
                DadosMaterial material = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, codigo);
                if (material != null) {
                    labelMaterial.setText(texto(material.getDescricao()));
                    abreviaturaMaterial = texto(material.getAbreviatura());
                }
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(pai, ex.getMessage(), ex.getStackTrace(), "ExameMatCol");
            }
        }
    }

    /**
     * Descrição do cadastro da filial padrão cujo código é o informado; "" sem registro.
     * tabela e colunas são sempre nomes fixos desta classe.
     */
    private String buscaDescricao(String tabela, String campoDescricao, String campoCodigo, String codigo) {
        // A non-positive or non-numeric code returns "" without a query.
        if (getInteiro(codigo, 0) <= 0) {
            return "";
        }
        // Only the branch and the code are bound as parameters.
        PreparedStatement ps = Conexao.getPreparedStatement("select " + campoDescricao + " from " + tabela
                + " where fil_codigo = ? and " + campoCodigo + " = ?");
        try {
            // The default branch is bound as an int, so it must hold digits.
            ps.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
            ps.setInt(2, getInteiro(codigo, 0));
            ResultSet rs = ps.executeQuery();
            String retorno = rs.next() ? texto(rs.getString(1)) : "";
            // Only the first row is read; the statement is closed in finally either way.
            rs.close();
            return retorno;
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(pai, ex.getMessage(), ex.getStackTrace(), "ExameMatCol");
            return "";
        } finally {
            Conexao.fecharStatement(ps);
        }
    }

    /**
     * Primeira coluna da consulta (filial padrão e código inteiro como parâmetros); "" sem registro.
     */
    private String buscaTexto(String sql, String codigo) {
        // The query must have exactly two int parameters, branch first and code second; a
        // non-numeric code binds 0.
        PreparedStatement ps = Conexao.getPreparedStatement(sql);
        try {
            ps.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
            ps.setInt(2, getInteiro(codigo, 0));
            ResultSet rs = ps.executeQuery();
            String retorno = rs.next() ? texto(rs.getString(1)) : "";
            rs.close();
            return retorno;
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(pai, ex.getMessage(), ex.getStackTrace(), "ExameMatCol");
            return "";
        } finally {
            Conexao.fecharStatement(ps);
        }
    }

    /**
     * Acts on the selected row after a confirmation; with no row selected nothing happens.
     */
    private void removerLinha(JTable table, ModeloGridTable modelo, String descricao) {
        int linha = table.getSelectedRow();
        if (linha > -1 && Funcoes.mensagem(this, "Deseja remover " + descricao + " selecionado(a)?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            // An open editor is cancelled first, so its pending value is discarded rather than
            // written after the row indexes shift.
            if (table.isEditing()) {
                table.getCellEditor().cancelCellEditing();
            }
            modelo.removeLine(linha);
        }
    }

    private void configurarPerguntas() {
        // Type 0 configuration offering the instruction fields.
        DialogoConfigurador configurador = new DialogoConfigurador(pai, "Configurando perguntas", true, false);
        configurador.setTipoConfiguracao(0);
        configurador.setCamposBanco(Impressao.CAMPOS_INSTRUCOES);
        configurador.setAtributos(perguntas);
        configurador.setVisible(true);
        if (configurador.ok()) {
            // On OK with an empty configuration the questions become "".
            perguntas = configurador.contemConfiguracao() ? configurador.getAtributos() : "";
        }
    }

    // ------------------------------------------------------------------------------------ modelos

    private void adicionarModelo() {
        // A positive code with a description is used as is; otherwise a positive code is looked up
        // and kept only if found. Example: "12" with an empty label queries layout 12 and sets
        // layout to 0 when it is missing.
        int layout = getInteiro(textLayout.getText(), 0);
        if (layout <= 0 || Funcoes.textoVazio(labelLayout.getText())) {
            layout = 0;
            if (getInteiro(textLayout.getText(), 0) > 0) {
                labelLayout.setText(buscaDescricao("layout", "lay_descricao", "lay_codigo", textLayout.getText()));
                layout = Funcoes.textoVazio(labelLayout.getText()) ? 0 : getInteiro(textLayout.getText(), 0);
            }
        }
        if (layout <= 0) {
            Funcoes.mensagem(this, "Informe um modelo válido.", Funcoes.MENSAGEM_AVISO);
            return;
        }
        // Both ages are required; non-numeric text is stored as 0.
        if (Funcoes.textoVazio(textIdadeIni.getText()) || Funcoes.textoVazio(textIdadeFim.getText())) {
            Funcoes.mensagem(this, "Informe a faixa de idade do modelo.", Funcoes.MENSAGEM_AVISO);
            return;
        }
        // Only the first letter of the unit is stored.
        String tipoIni = ((String) comboTipoIdadeIni.getSelectedItem()).substring(0, 1);
        String tipoFim = ((String) comboTipoIdadeFim.getSelectedItem()).substring(0, 1);
        // A row with the same layout, ages and units is refused.
        int linha = modeloModelos.localizarAvancado(new int[] {COL_MOD_CODIGO, COL_MOD_IDADE_INI, COL_MOD_TIPO_INI, COL_MOD_IDADE_FIM,
                COL_MOD_TIPO_FIM}, new String[] {String.valueOf(layout), String.valueOf(getInteiro(textIdadeIni.getText(), 0)), tipoIni,
                        String.valueOf(getInteiro(textIdadeFim.getText(), 0)), tipoFim});
        if (linha > -1) {
            Funcoes.mensagem(this, "Modelo já cadastrado para esta faixa de idade.", Funcoes.MENSAGEM_ERRO);
            return;
        }
        // The first row added becomes default; each new row starts with an empty method list.
        modeloModelos.addLine(new Object[] {String.valueOf(layout), labelLayout.getText(), String.valueOf(getInteiro(textIdadeIni.getText(), 0)),
                tipoIni, String.valueOf(getInteiro(textIdadeFim.getText(), 0)), tipoFim, modeloModelos.getRowCount() == 0 ? "*" : "",
                new ArrayList<MetodoModelo>()});
        // Selecting the new row makes the selection listener show its (empty) methods.
        tableModelos.setRowSelectionInterval(modeloModelos.getRowCount() - 1, modeloModelos.getRowCount() - 1);
    }

    private ArrayList<MetodoModelo> getMetodosModeloSelecionado() {
        // Returns the live list held by the selected row, or null when none is selected.
        int linha = tableModelos.getSelectedRow();
        return linha > -1 ? (ArrayList<MetodoModelo>) modeloModelos.getValueAt(linha, COL_MOD_METODOS) : null;
    }

    private MetodoModelo getMetodoSelecionado() {
        // Returns the MetodoModelo of the selected method row, or null.
        int linha = tableMetodos.getSelectedRow();
        return linha > -1 ? (MetodoModelo) modeloMetodos.getValueAt(linha, COL_MET_OBJETO) : null;
    }

    private void carregaMetodos() {
        // The table is rebuilt from the list, each row keeping the MetodoModelo in its hidden
        // column.
        modeloMetodos.clear();
        ArrayList<MetodoModelo> metodos = getMetodosModeloSelecionado();
        if (metodos != null) {
            for (MetodoModelo mm : metodos) {
                modeloMetodos.addLine(new Object[] {String.valueOf(mm.getCodigoMetodo()), mm.getDescricaoMetodo(), mm});
            }
        }
    }

    private void adicionarMetodo() {
        // Methods can be added only with a model row selected.
        ArrayList<MetodoModelo> metodos = getMetodosModeloSelecionado();
        if (metodos == null) {
            Funcoes.mensagem(this, "Selecione o modelo.", Funcoes.MENSAGEM_ERRO);
            return;
        }
        Hashtable h = Pesquisas.metodologia(pai, true);
        if (h != null) {
            int codigo = getInteiro(h.get("met_codigo").toString(), 0);
            // A methodology already in this model's list is refused.
            for (MetodoModelo mm : metodos) {
                if (mm.getCodigoMetodo() == codigo) {
                    Funcoes.mensagem(this, "Metodologia já cadastrada para o modelo.", Funcoes.MENSAGEM_ERRO);
                    return;
                }
            }
            // A new method starts with empty model, map, normal, export xml and raw data, and no
            // uncertainties.
            metodos.add(new MetodoModelo(codigo, h.get("met_descricao").toString(), "", "", "", "", "", new ArrayList<Incerteza>()));
            // Reload and select the new last row.
            carregaMetodos();
            tableMetodos.setRowSelectionInterval(modeloMetodos.getRowCount() - 1, modeloMetodos.getRowCount() - 1);
        }
    }

    private void removerMetodo() {
        MetodoModelo mm = getMetodoSelecionado();
        if (mm != null && Funcoes.mensagem(this, "Deseja remover o método selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            // Removed from the selected model's list by identity, then the table is rebuilt.
            getMetodosModeloSelecionado().remove(mm);
            carregaMetodos();
        }
    }

    /**
     * Cabeçalho de laudo do modelo (layout) selecionado; "" se não houver.
     */
    private String getCabecalhoModelo() {
        int linha = tableModelos.getSelectedRow();
        // Without a selected model row there is no header.
        if (linha < 0) {
            return "";
        }
        try {
            // The layout is read by its code in the default branch; errors are shown and give "".
            LayoutBean layout = (LayoutBean) new LayoutService().get(Variaveis.filialPadrao, celula(modeloModelos, linha, COL_MOD_CODIGO));
            return layout != null ? texto(layout.getCabecalhoLaudo()) : "";
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(pai, ex.getMessage(), ex.getStackTrace(), "ExameMatCol");
            return "";
        }
    }

    private Map<String, Map<String, String>> getHistoricos() {
        // Two maps for the configurators: description by code and description by mnemonic, the
        // second only for entries with a mnemonic.
        Map<String, Map<String, String>> historicos = new HashMap<String, Map<String, String>>();
        Map<String, String> his = new HashMap<String, String>();
        Map<String, String> mne = new HashMap<String, String>();
        // Read from the stored DadosModelo; with no data both maps stay empty.
        for (int i = 0; dados != null && i < dados.getCountHistoricos(); i++) {
            Historicos h = dados.getHistoricos(i);
            his.put(String.valueOf(h.getCodigo()), h.getDescricao());
            if (!Funcoes.textoVazio(h.getMnemonico())) {
                mne.put(h.getMnemonico(), h.getDescricao());
            }
        }
        historicos.put("historicoporcodigo", his);
        historicos.put("historicopormnemonico", mne);
        return historicos;
    }

    private void configurarModeloMetodo(Object fonte) {
        // Every configuration needs a selected method.
        MetodoModelo mm = getMetodoSelecionado();
        if (mm == null) {
            Funcoes.mensagem(this, "Selecione o método do modelo.", Funcoes.MENSAGEM_ERRO);
            return;
        }
        // The button decides which of the method's three texts is edited: map, normal or model.
        String tipo = fonte == buttonConfigurarMapa ? "mapa" : fonte == buttonConfigurarNormal ? "normal" : "modelo";
        String atual = fonte == buttonConfigurarMapa ? mm.getMapa() : fonte == buttonConfigurarNormal ? mm.getNormal() : mm.getModelo();
        DialogoConfigurador configurador = new DialogoConfigurador(pai, "Configurando " + tipo + " [" + codigoExame + " - " + nomeExame
                + " / " + mm.getDescricaoMetodo() + "]", true, false);
        configurador.setTipoConfiguracao(0);
        if (!Funcoes.textoVazio(tags)) {
            configurador.setTags(tags);
        }
        // Offered fields: exam fields, medication fields, then those of the branch questions when
        // there are any.
        String[] campos = ArraysUtil.concatenar(Impressao.CAMPOS_EXAME, Impressao.getCamposMedicamento());
        String[] camposFilial = getCamposModelo(perguntasFilial);
        if (camposFilial.length > 0) {
            campos = ArraysUtil.concatenar(campos, camposFilial);
        }
        configurador.setCamposBanco(campos);
        configurador.setCamposAssinatura(Impressao.CAMPOS_ASSINATURA_LAUDO);
        configurador.setFormatacaoExterna(perguntas);
        // The report printer set locally is passed in.
        configurador.setImpressoraPadraoSistema(Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraLaudo")));
        // A non-empty layout header sets both the page attributes and the printed header.
        String cabecalho = getCabecalhoModelo();
        if (!Funcoes.textoVazio(cabecalho)) {
            configurador.setAtributosDaPagina(cabecalho);
            configurador.setCabecalhoImpressaoSistema(cabecalho);
        }
        configurador.setHistoricos(getHistoricos());
        configurador.setAtributos(atual == null ? "" : atual);
        configurador.setVisible(true);
        // Only the edited text of the method is replaced; an empty configuration stores "".
        if (configurador.ok()) {
            String atributos = configurador.contemConfiguracao() ? configurador.getAtributos() : "";
            if (fonte == buttonConfigurarMapa) {
                mm.setMapa(atributos);
            } else if (fonte == buttonConfigurarNormal) {
                mm.setNormal(atributos);
            } else {
                mm.setModelo(atributos);
            }
        }
    }

    private void configurarIncerteza() {
        // Uncertainty also requires a selected method.
        MetodoModelo mm = getMetodoSelecionado();
        if (mm == null) {
            Funcoes.mensagem(this, "Selecione o método do modelo.", Funcoes.MENSAGEM_ERRO);
            return;
        }
        // Given the branch and exam questions, the layout header and the histories, so the
        // uncertainty configurator has the same context as the model editor.
        ConfiguradorIncerteza c = ConfiguradorIncerteza.novaInstancia(pai);
        c.setPerguntasFilial(perguntasFilial);
        c.setPerguntasExame(perguntas);
        c.setCabecalhoGeral(getCabecalhoModelo());
        c.setHistoricos(getHistoricos());
        c.setIncerteza(mm.getIncerteza());
        c.setVisible(true);
        // The method's uncertainty changes only on OK.
        if (c.getOK()) {
            mm.setIncerteza(c.getIncerteza());
        }
    }

    /**
     * Copia para o método selecionado o modelo (formato) de outro exame, escolhido em pesquisaLayout.
     */
    private void copiarModelo() {
        MetodoModelo mm = getMetodoSelecionado();
        // The target method must be selected before the search.
        if (mm == null) {
            Funcoes.mensagem(this, "Selecione o método do modelo.", Funcoes.MENSAGEM_ERRO);
            return;
        }
        Map origem = pesquisaLayout(pai);
        if (origem == null) {
            return;
        }
        // Reads the format of the exact method row chosen, keyed by every column of the search
        // record.
        PreparedStatement ps = Conexao.getPreparedStatement("select elm_formato from examelayoutmetodo where fil_codigo = ? and exa_codigo = ? "
                + "and mco_codigo = ? and lay_codigo = ? and ela_idadeini = ? and ela_idadeinitipo = ? and ela_idadefim = ? "
                + "and ela_idadefimtipo = ? and met_codigo = ?");
        try {
            ps.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
            ps.setString(2, origem.get("exa_codigo").toString());
            ps.setInt(3, getInteiro(origem.get("mco_codigo").toString(), 0));
            ps.setInt(4, getInteiro(origem.get("lay_codigo").toString(), 0));
            ps.setInt(5, getInteiro(origem.get("ela_idadeini").toString(), 0));
            ps.setString(6, origem.get("ela_idadeinitipo").toString());
            ps.setInt(7, getInteiro(origem.get("ela_idadefim").toString(), 0));
            ps.setString(8, origem.get("ela_idadefimtipo").toString());
            ps.setInt(9, getInteiro(origem.get("met_codigo").toString(), 0));
            ResultSet rs = ps.executeQuery();
            // Only a non-empty format replaces the method's model; otherwise the model stays as it
            // was.
            if (rs.next() && !Funcoes.textoVazio(rs.getString(1))) {
                mm.setModelo(rs.getString(1));
                Funcoes.mensagem(this, "Modelo copiado.", Funcoes.MENSAGEM_ERRO);
            } else {
                Funcoes.mensagem(this, "O modelo escolhido não tem configuração.", Funcoes.MENSAGEM_ERRO);
            }
            // The statement is closed in finally; SQL errors are shown through ErrorLogger.
            rs.close();
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(pai, ex.getMessage(), ex.getStackTrace(), "ExameMatCol");
        } finally {
            Conexao.fecharStatement(ps);
        }
    }

    /**
     * Nomes dos campos de resultado de um modelo, em ordem alfabética.
     */
    private static String[] getCamposModelo(String modelo) {
        // An empty model has no fields.
        if (Funcoes.textoVazio(modelo)) {
            return new String[0];
        }
        // The model is loaded into a Digitacao to read its result fields; only the keys of that
        // map are used. Example: fields "hemoglobina" and "glicose" come back as {"glicose",
        // "hemoglobina"}.
        Digitacao dig = new Digitacao();
        dig.carregarCampos(modelo, true);
        ArrayList<String> campos = new ArrayList<String>(Resultado.getCamposResultado(dig.getResultado()).keySet());
        Collections.sort(campos);
        return campos.toArray(new String[campos.size()]);
    }

    /**
     * Troca no xml de exportação a seção da tag pela nova seção (já com a tag); seção vazia só remove.
     */
    private static String substituiSecao(String xml, String tag, String secao) {
        // Example: xml "<a>1</a><b>2</b>" with tag "b" and section "<b>3</b>" gives
        // "<a>1</a><b>3</b>"; an empty section gives only "<a>1</a>".
        String base = Funcoes.textoVazio(xml) ? "" : StringUtil.removerTagCompletaXML(xml, tag, true);
        return Funcoes.textoVazio(secao) ? base : base + secao;
    }

    private static String getSecao(String xml, String tag) {
        // "" when the xml is empty or has no opening tag; otherwise the section is returned
        // wrapped in its own tag.
        if (Funcoes.textoVazio(xml) || xml.indexOf("<" + tag + ">") < 0) {
            return "";
        }
        return StringUtil.getTag(tag, StringUtil.getValor(xml, tag));
    }

    /**
     * Abre o configurador de exportação do sistema da tag para o método selecionado e grava a
     * seção dele no xml de exportação do método.
     */
    private void configurarExportacao(String tag) throws Exception {
        MetodoModelo mm = getMetodoSelecionado();
        // Does nothing without a selected method.
        if (mm == null) {
            return;
        }
        // The configurator gets the result fields of the method's model and its current section.
        String[] campos = getCamposModelo(mm.getModelo());
        String secao = getSecao(mm.getXmlExportarTexto(), tag);
        String nova = null;
        // Set before the dialog opens and cleared in finally, so callbacks during this dialog
        // reach this method even if the selection changes.
        metodoConfigurando = mm;
        try {
            if (tag.equals(ConfiguradorExportacaoSoc.EXPORTAR_SOC)) {
                ConfiguradorExportacaoSoc c = ConfiguradorExportacaoSoc.novaInstancia(pai);
                c.setCampos(campos);
                c.setXml(secao);
                c.setVisible(true);
                nova = c.getOK() ? c.getXml() : null;
            } else if (tag.equals(ConfiguradorExportacaoEvtevex.EXPORTAR_EVTEVEX)) {
                ConfiguradorExportacaoEvtevex c = ConfiguradorExportacaoEvtevex.novaInstancia(pai);
                c.setCampos(campos);
                c.setXml(secao);
                c.setVisible(true);
                nova = c.getOK() ? c.getXml() : null;
            } else if (tag.equals(ConfiguradorExportacaoSus.EXPORTAR_SUS)) {
                ConfiguradorExportacaoSus c = ConfiguradorExportacaoSus.novaInstancia(pai);
                c.setCampos(campos);
                c.setXml(secao);
                c.setVisible(true);
                nova = c.getOK() ? c.getXml() : null;
            } else if (tag.equals(ConfiguradorResultadoSaoLucas.EXPORTAR_SAO_LUCAS)) {
                ConfiguradorResultadoSaoLucas c = ConfiguradorResultadoSaoLucas.novaInstancia(pai);
                c.setCampos(campos);
                c.setXml(secao);
                c.setVisible(true);
                nova = c.getOK() ? c.getXml() : null;
            } else if (tag.equals(ConfiguradorResultadoNephrosys.EXPORTAR_NEPHROSYS)) {
                ConfiguradorResultadoNephrosys c = ConfiguradorResultadoNephrosys.novaInstancia(pai);
                // Some configurators also receive this panel.
                c.setExameMatColeta(this);
                c.setCampos(campos);
                c.setXml(secao);
                c.setVisible(true);
                nova = c.getOK() ? c.getXml() : null;
            } else if (tag.equals(ConfiguradorResultadoNefrodataACD.EXPORTAR_NEFRODATA)) {
                ConfiguradorResultadoNefrodataACD c = ConfiguradorResultadoNefrodataACD.novaInstancia(pai, codigoExame);
                c.setCampos(campos);
                c.setXml(secao);
                c.setVisible(true);
                nova = c.getOK() ? c.getXml() : null;
            } else if (tag.equals(ConfiguradorExportacaoSisLabo.TAG_SISLABO)) {
                ConfiguradorExportacaoSisLabo c = ConfiguradorExportacaoSisLabo.novaInstancia(pai);
                c.setExameMatColeta(this);
                c.setCampos(campos);
                c.setXml(secao);
                c.setVisible(true);
                nova = c.getOK() ? c.getXml() : null;
            } else if (tag.equals(ConfiguradorExportacaoDialSist.TAG_EXAME_INTEGRACOES_INTEGRACAODIALSIST)) {
                ConfiguradorExportacaoDialSist c = ConfiguradorExportacaoDialSist.novaInstancia(pai, this, campos);
                c.setXml(secao);
                c.setVisible(true);
                nova = c.getOK() ? c.getXML() : null;
            } else if (tag.equals(ConfiguradorResultadoUpy.TAG_EXAME_INTEGRACOES_INTEGRACAOUPY)) {
                ConfiguradorResultadoUpy c = ConfiguradorResultadoUpy.novaInstancia(pai, campos, this);
                c.setXML(secao);
                c.setVisible(true);
                nova = c.getOK() ? c.getXML() : null;
            } else if (tag.equals(ConfiguradorResultadoUnimedPR.TAG_EXAME_INTEGRACOES_INTEGRACAO_UNIMEDPR)) {
                ConfiguradorResultadoUnimedPR c = ConfiguradorResultadoUnimedPR.novaInstancia(pai, campos, this);
                c.setXML(secao);
                c.setVisible(true);
                nova = c.getOK() ? c.getXML() : null;
            } else if (tag.equals(ConfiguradorResultadoUnimedBaixaMogiana.TAG_EXAME_INTEGRACOES_INTEGRACAO_UNIMED_BAIXA_MOGIANA)) {
                ConfiguradorResultadoUnimedBaixaMogiana c = ConfiguradorResultadoUnimedBaixaMogiana.novaInstancia(pai, campos, this);
                c.setXML(secao);
                c.setVisible(true);
                nova = c.getOK() ? c.getXML() : null;
            } else if (tag.equals(ConfiguradorResultadoIbitinga.TAG_EXAME_INTEGRACOES_INTEGRACAOIBITINGA)) {
                ConfiguradorResultadoIbitinga c = ConfiguradorResultadoIbitinga.novaInstancia(pai, campos);
                c.setXML(secao);
                c.setVisible(true);
                nova = c.getOK() ? c.getXML() : null;
            } else if (tag.equals(ConfiguradorResultadoUnimedVTRP.TAG_EXAME_INTEGRACOES_INTEGRACAO_UNIMEDVTRP)) {
                ConfiguradorResultadoUnimedVTRP c = ConfiguradorResultadoUnimedVTRP.novaInstancia(pai, campos);
                c.setXML(secao);
                c.setVisible(true);
                nova = c.getOK() ? c.getXML() : null;
            }
        } finally {
            metodoConfigurando = null;
        }
        // A cancelled configurator leaves nova null and the xml untouched.
        if (nova != null) {
            mm.setXmlExportarTexto(substituiSecao(mm.getXmlExportarTexto(), tag, nova));
        }
    }

    // ------------------------------------------------------------------ interfaces e lab. externo

    private void escolherMetodo(JTable table, ModeloGridTable modelo, int coluna) {
        // Needs a selected row.
        int linha = table.getSelectedRow();
        if (linha < 0) {
            return;
        }
        // A search choice stores an ObjetoMetodo; cancelling the search offers to clear the cell
        // to "".
        Hashtable h = Pesquisas.metodologia(pai, true);
        if (h != null) {
            modelo.setValueAt(new ObjetoMetodo(getInteiro(h.get("met_codigo").toString(), 0), h.get("met_descricao").toString()), linha, coluna);
        } else if (Funcoes.mensagem(this, "Deseja retirar a metodologia?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            modelo.setValueAt("", linha, coluna);
        }
    }

    private void desmembrar(JTable table, ModeloGridTable modelo, int colunaDescricao, int colunaLista, boolean labExterno,
            String codigoLabExterno, int codigoInterface) {
        // Needs a selected row.
        int linha = table.getSelectedRow();
        if (linha < 0) {
            return;
        }
        // The label of the selected row is the title, in brackets.
        Desmembrar desmembrar = new Desmembrar(pai, "[" + celula(modelo, linha, colunaDescricao) + "]", labExterno, labExterno);
        if (labExterno) {
            desmembrar.setCodigoLabExterno(codigoLabExterno);
        }
        desmembrar.setCodigoInterfaceamentoPai(codigoInterface);
        desmembrar.setExamePai(codigoExame);
        // The dialog edits the list held in the hidden column of the row.
        desmembrar.setExames((ArrayList) modelo.getValueAt(linha, colunaLista));
        desmembrar.setVisible(true);
        if (desmembrar.isOK()) {
            // On OK the row's list is replaced by the dialog's.
            modelo.setValueAt(desmembrar.getExames(), linha, colunaLista);
        }
    }

    private void adicionarLabExterno() throws SQLException {
        // Laboratory codes already in the grid are refused.
        Hashtable h = Pesquisas.labexterno(pai, true);
        if (h == null) {
            return;
        }
        String codigo = h.get("lae_codigo").toString();
        if (modeloLabExternos.localizar(COL_LAB_CODIGO, codigo) > -1) {
            Funcoes.mensagem(this, "Laboratório externo já cadastrado para o material.", Funcoes.MENSAGEM_ERRO);
            return;
        }
        String protocolo = "";
        // Reads the laboratory's protocol for the default branch; SQL errors leave this method and
        // are shown by actionPerformed.
        PreparedStatement ps = Conexao.getPreparedStatement("select lae_protocolo from labexterno where fil_codigo = ? and lae_codigo = ?");
        try {
            ps.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
            ps.setInt(2, getInteiro(codigo, 0));
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                protocolo = texto(rs.getString(1));
            }
            rs.close();
        } finally {
            Conexao.fecharStatement(ps);
        }
        // New rows start with prazo "-1", no value or methodology, unblocked, and default only
        // when they are the first.
        modeloLabExternos.addLine(new Object[] {codigo, h.get("lae_descricao").toString(), "", "-1", "", "", Boolean.FALSE, protocolo,
                Boolean.valueOf(modeloLabExternos.getRowCount() == 0), "", Boolean.FALSE, new ArrayList()});
        int linha = modeloLabExternos.getRowCount() - 1;
        // The new row is selected and the exam link opens right away.
        tableLabExternos.setRowSelectionInterval(linha, linha);
        relacionarExameLabExterno(linha);
    }

    /**
     * Abre o configurador do protocolo do laboratório para escolher o exame relacionado.
     */
    private void relacionarExameLabExterno(int linha) {
        // The row's protocol text picks the configurator; a null protocol or configurator gives
        // the message below.
        String codigo = celula(modeloLabExternos, linha, COL_LAB_CODIGO);
        Protocolo protocolo = Protocolo.getProtocolo(celula(modeloLabExternos, linha, COL_LAB_PROTOCOLO));
        AbstractConfigurador c = protocolo != null ? FabricaConfigurador.novoConfigurador(pai, protocolo, codigo) : null;
        if (c == null) {
            Funcoes.mensagem(this, "O protocolo do laboratório externo não tem configuração de exames.", Funcoes.MENSAGEM_ERRO);
            return;
        }
        // The previous link xml is loaded into the configurator only when it is not empty.
        String xml = (String) modeloLabExternos.getValueAt(linha, COL_LAB_XML);
        if (!Funcoes.textoVazio(xml)) {
            c.setXML(xml);
        }
        c.setVisible(true);
        if (c.getOK()) {
            // On OK the xml, the description of the chosen exam and the sample-condition flag are
            // stored.
            xml = c.getXML();
            modeloLabExternos.setValueAt(xml, linha, COL_LAB_XML);
            modeloLabExternos.setValueAt(texto(FabricaConfigurador.getDescricaoExameSelecionado(protocolo, codigo, xml)), linha, COL_LAB_EXAME);
            // The sample-condition flag is true only for the HPardini protocol with
            // "condicao-selecionada" true in the xml.
            modeloLabExternos.setValueAt(Boolean.valueOf(protocolo == Protocolo.HPardini
                    && Boolean.valueOf(StringUtil.getValor(xml, "condicao-selecionada")).booleanValue()), linha, COL_LAB_CONDICAO);
        }
    }

    // ------------------------------------------------------------------- recipientes, preços, convênios

    private void adicionarRecipiente(ModeloGridTable modelo, String tipo) {
        // The container type decides what the search offers.
        Hashtable h = Pesquisas.recipiente(pai, tipo, true);
        if (h == null) {
            return;
        }
        String codigo = h.get("rec_codigo").toString();
        // A container already in this grid is refused.
        if (modelo.localizar(COL_REC_CODIGO, codigo) > -1) {
            Funcoes.mensagem(this, "Recipiente já cadastrado para o material.", Funcoes.MENSAGEM_ERRO);
            return;
        }
        // New containers start with quantity "1", blank volume, the unit read from recipientes and
        // the interface flag set.
        modelo.addLine(new Object[] {codigo, h.get("rec_descricao").toString(), "1", "",
                buscaTexto("select unm_codigo from recipientes where fil_codigo = ? and rec_codigo = ?", codigo), Boolean.TRUE});
    }

    /**
     * Adiciona o preço de uma tabela (e da metodologia, com preço por metodologia) ainda sem linha.
     */
    private void adicionarPreco() {
        // Cancelling the table search adds nothing.
        Hashtable h = Pesquisas.tabelaPreco(pai, true);
        if (h == null) {
            return;
        }
        String codigo = h.get("tpe_codigo").toString();
        Object metodo = "";
        // With per-methodology prices a methodology is also required; without it the method cell
        // is "".
        if (ParametrosGerais.getPrecoMetodologia()) {
            Hashtable m = Pesquisas.metodologia(pai, true);
            if (m == null) {
                return;
            }
            metodo = new ObjetoMetodo(getInteiro(m.get("met_codigo").toString(), 0), m.get("met_descricao").toString());
        }
        for (int i = 0; i < modeloPrecos.getRowCount(); i++) {
            // Duplicates are compared on table code and methodology text. Example: table 3 with
            // "Elisa" blocks another "Elisa" row for table 3 but allows "PCR".
            if (codigo.equals(celula(modeloPrecos, i, COL_PRE_CODIGO)) && metodo.toString().equals(celula(modeloPrecos, i, COL_PRE_METODO))) {
                Funcoes.mensagem(this, "Tabela de preço já cadastrada para o material.", Funcoes.MENSAGEM_ERRO);
                return;
            }
        }
        // New price rows have no original Precos and start marked changed, so gravaListas writes
        // them.
        modeloPrecos.addLine(new Object[] {codigo, h.get("tpe_descricao").toString(), metodo, "", "0", "0", "", Boolean.FALSE, null,
                Boolean.TRUE});
        int linha = modeloPrecos.getRowCount() - 1;
        tablePrecos.setRowSelectionInterval(linha, linha);
    }

    /**
     * O tipo vem do combo; com o tipo Prazo o prazo é pedido em FiltroPrazoConvenio.
     */
    private void adicionarConvenio() {
        // Convênios already in the grid are refused.
        Hashtable h = Pesquisas.convenio(pai, true, false);
        if (h == null) {
            return;
        }
        String codigo = h.get("con_codigo").toString();
        if (modeloConvenios.localizar(COL_CON_CODIGO, codigo) > -1) {
            Funcoes.mensagem(this, "Convênio já cadastrado para o material.", Funcoes.MENSAGEM_ERRO);
            return;
        }
        String tipo = (String) comboTipoAutorizacao.getSelectedItem();
        String prazo = "0";
        if ("Prazo".equals(tipo)) {
            FiltroPrazoConvenio filtro = FiltroPrazoConvenio.novaInstancia(pai);
            filtro.setVisible(true);
            // The prazo comes from FiltroPrazoConvenio; a blank, zero or negative answer cancels
            // the add.
            prazo = filtro.getPrazo();
            filtro.dispose();
            if (getInteiro(prazo, 0) <= 0) {
                return;
            }
        }
        // For types other than "Prazo" the prazo column gets "0".
        modeloConvenios.addLine(new Object[] {codigo, h.get("con_fantasia").toString(), tipo, String.valueOf(getInteiro(prazo, 0))});
    }

    private void adicionarPrazoConvenio() {
        // A convênio can have one deadline row only.
        Hashtable h = Pesquisas.convenio(pai, true, false);
        if (h == null) {
            return;
        }
        String codigo = h.get("con_codigo").toString();
        if (modeloPrazos.localizar(COL_PRZ_CONVENIO, codigo) > -1) {
            Funcoes.mensagem(this, "Prazo já cadastrado para o convênio.", Funcoes.MENSAGEM_ERRO);
            return;
        }
        // Cancelling the deadline search adds nothing.
        Hashtable prazo = Pesquisas.prazoEntrega(pai, true);
        if (prazo != null) {
            modeloPrazos.addLine(new Object[] {codigo, h.get("con_fantasia").toString(), prazo.get("prz_codigo").toString(),
                    prazo.get("prz_descricao").toString()});
        }
    }

    private void adicionarItemPlanilha() {
        // Empty text is refused with the focus sent back to the field.
        if (Funcoes.textoVazio(textItem.getText())) {
            Funcoes.mensagem(this, "Informe o item da planilha.", Funcoes.MENSAGEM_AVISO);
            textItem.grabFocus();
            return;
        }
        int ordem = 0;
        // The new item gets the highest order plus one. Example: orders 1, 4 and 2 give 5; an
        // empty grid gives 1.
        for (int i = 0; i < modeloItens.getRowCount(); i++) {
            ordem = Math.max(ordem, getInteiro(celula(modeloItens, i, COL_ITE_ORDEM), 0));
        }
        modeloItens.addLine(new Object[] {String.valueOf(ordem + 1), textItem.getText()});
        textItem.setText("");
    }

    // ------------------------------------------------------------------------ integração hospitais

    private void adicionarIntegracaoHospital() {
        // Each system can appear only once in the grid.
        ProtocoloIntegracaoHospital protocolo = (ProtocoloIntegracaoHospital) comboProtocoloHospital.getSelectedItem();
        if (protocolo == null) {
            return;
        }
        if (modeloHospitais.localizar(COL_HOS_SISTEMA, protocolo.toString()) > -1) {
            Funcoes.mensagem(this, "Integração já cadastrada para o material.", Funcoes.MENSAGEM_ERRO);
            return;
        }
        // New integrations start with empty configuration, for the default branch, this exam and
        // the current material code.
        ExameMatColetaHospitalVO vo = new ExameMatColetaHospitalVO(Integer.valueOf(Variaveis.filialPadrao), codigoExame,
                Integer.valueOf(getInteiro(textMaterial.getText(), 0)), protocolo, "");
        modeloHospitais.addLine(new Object[] {protocolo, "Configurar", vo});
        int linha = modeloHospitais.getRowCount() - 1;
        // The new row is selected and its configuration opens right away.
        tableHospitais.setRowSelectionInterval(linha, linha);
        configurarIntegracaoHospital(linha);
    }

    /**
     * A configuração fica no VO da integração; a associação de campos fica no xml de exportação
     * do método selecionado (ou de todos os métodos, sem seleção).
     */
    private void configurarIntegracaoHospital(int linha) {
        // No row, no configuration.
        if (linha < 0) {
            return;
        }
        ExameMatColetaHospitalVO vo = (ExameMatColetaHospitalVO) modeloHospitais.getValueAt(linha, COL_HOS_VO);
        MetodoModelo mm = getMetodoSelecionado();
        // Only the selected method's association section is given to the configurator; with none
        // selected it gets "".
        String associacao = mm != null ? getSecao(mm.getXmlExportarTexto(), TAG_ASSOCIACAO_CAMPOS) : "";
        AbstractConfiguradorExamesIntegracaoHospital c = FabricaConfiguradorExamesIntegracaoHospital.novoConfigurador(pai, vo.getSistema(),
                vo.getXmlConfiguracao(), associacao, codigoExame, Integer.valueOf(getInteiro(textMaterial.getText(), 0)));
        if (c == null) {
            Funcoes.mensagem(this, "O sistema " + vo.getSistema() + " não tem configuração de exames.", Funcoes.MENSAGEM_ERRO);
            return;
        }
        String[] campos = getCamposModelo(mm != null ? mm.getModelo() : "");
        // Some configurators also get the fields of the selected method's model; GHosp also
        // receives this panel.
        if (c instanceof ConfiguradorExamesGHosp) {
            ((ConfiguradorExamesGHosp) c).setExameMatColeta(this);
            ((ConfiguradorExamesGHosp) c).setCamposLaudo(campos);
        } else if (c instanceof ConfiguradorExamesTasy) {
            ((ConfiguradorExamesTasy) c).setCamposLaudo(campos);
        } else if (c instanceof ConfiguradorExamesMV) {
            ((ConfiguradorExamesMV) c).setCamposLaudo(campos);
        }
        // Set around the dialog and cleared in finally, as in configurarExportacao.
        metodoConfigurando = mm;
        try {
            c.setVisible(true);
        } finally {
            metodoConfigurando = null;
        }
        if (c.getOK()) {
            // On OK the configuration xml always goes into the VO of the row.
            vo.setXmlConfiguracao(c.getXmlIntegracaoHospital());
            // A null association leaves every method untouched.
            String nova = c.getXmlAssociacaoCampos();
            if (nova != null) {
                if (mm != null) {
                    mm.setXmlExportarTexto(substituiSecao(mm.getXmlExportarTexto(), TAG_ASSOCIACAO_CAMPOS, nova));
                } else {
                    // With no method selected the association is written into every method of
                    // every model row.
                    for (int i = 0; i < modeloModelos.getRowCount(); i++) {
                        for (MetodoModelo m : (ArrayList<MetodoModelo>) modeloModelos.getValueAt(i, COL_MOD_METODOS)) {
                            m.setXmlExportarTexto(substituiSecao(m.getXmlExportarTexto(), TAG_ASSOCIACAO_CAMPOS, nova));
                        }
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------------------------ apoio

    private static String texto(String s) {
        // Null becomes "".
        return s == null ? "" : s;
    }

    /**
     * Null becomes "0"; otherwise toPlainString avoids exponent notation.
     */
    private static String decimal(BigDecimal valor) {
        return valor == null ? "0" : valor.toPlainString();
    }

    private static int getInteiro(String s, int padrao) {
        // Text rejected by Funcoes.isNumeric, or null, gives the default.
        if (s == null || !Funcoes.isNumeric(s.trim())) {
            return padrao;
        }
        // Numeric text that parseInt still refuses, such as a value too large for an int, also
        // gives the default.
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException ex) {
            return padrao;
        }
    }

    /**
     * Null cells read as "", so callers need no null checks.
     */
    private static String celula(ModeloGridTable modelo, int linha, int coluna) {
        Object valor = modelo.getValueAt(linha, coluna);
        return valor == null ? "" : valor.toString();
    }

    private static boolean marcado(ModeloGridTable modelo, int linha, int coluna) {
        // Boolean cells are read directly; other values go through Boolean.parseBoolean, so "true"
        // counts and null counts as false.
        Object valor = modelo.getValueAt(linha, coluna);
        return valor instanceof Boolean ? ((Boolean) valor).booleanValue() : Boolean.parseBoolean(String.valueOf(valor));
    }

    private static void selecionaTipoIdade(JComboBox combo, String tipo) {
        // Matches the first letter of the stored unit, upper-cased, against each entry. Example:
        // "m" selects "Meses" at index 1; null or empty leaves the combo unchanged.
        for (int i = 0; tipo != null && i < TIPOS_IDADE.length; i++) {
            if (!Funcoes.textoVazio(tipo) && TIPOS_IDADE[i].startsWith(tipo.substring(0, 1).toUpperCase())) {
                combo.setSelectedIndex(i);
            }
        }
    }
}

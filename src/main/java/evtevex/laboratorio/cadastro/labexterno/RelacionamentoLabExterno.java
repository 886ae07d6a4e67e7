/*
 * Shows a modal dialog listing the exam, material and method links that one external laboratory
 * has in the current branch, and lets the user add, edit, split, block, mark as default and lay
 * out those links. carregaExames loads each link once into modeloExames as an Object array indexed
 * by the COLUNA_* constants. Later actions read the keys back from the hidden columns, write
 * through the services or hand-built SQL, commit with Conexao.arquivaSQL and then patch the same
 * row in place instead of reloading. The default sector, delivery term and method come from the
 * parameter XML given to the constructor and are shared by the add, bulk-edit and layout paths.
 * configurarLaudo and copiaLaudo are public and work on a model row index.
 */
package evtevex.laboratorio.cadastro.labexterno;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.DadosModelo;
import evtevex.laboratorio.cadastro.Desmembrar;
import evtevex.laboratorio.cadastro.ExameMatCol;
import evtevex.laboratorio.cadastro.InterfaceDesmembrar;
import evtevex.laboratorio.cadastro.MetodoModelo;
import evtevex.laboratorio.cadastro.Modelos;
import evtevex.laboratorio.configurador.DialogoConfigurador;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.relatorios.cadastros.RelatorioExamesApoiados;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.parsers.AbstractConfigurador;
import evtevex.laboratorio.util.parsers.FabricaConfigurador;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.bean.cadastro.exame.ExameHistoricoBean;
import evtevex.model.bean.cadastro.exame.ExameLayoutMetodoBean;
import evtevex.model.bean.cadastro.exame.ExameMatColetaBean;
import evtevex.model.bean.cadastro.exame.ExameMatColetaLabExternoBean;
import evtevex.model.bean.cadastro.exame.ExameSetorBean;
import evtevex.model.bean.cadastro.exame.HistoricoBean;
import evtevex.model.bean.cadastro.exame.LayoutBean;
import evtevex.model.bean.triagem.RecipienteColetaBean;
import evtevex.model.dao.cadastro.exame.ExameMatColetaLabExternoDao;
import evtevex.model.vo.cadastro.LayoutVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.exame.ExameSetorVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.HistoricoVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.model.vo.cadastro.exame.PrazoEntregaVO;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.exame.ExameHistoricoService;
import evtevex.service.cadastro.exame.ExameLayoutMetodoService;
import evtevex.service.cadastro.exame.ExameMatColetaLabExternoService;
import evtevex.service.cadastro.exame.ExameMatColetaService;
import evtevex.service.cadastro.exame.ExameSetorService;
import evtevex.service.cadastro.exame.HistoricoService;
import evtevex.service.cadastro.exame.LayoutService;
import evtevex.service.cadastro.exame.MetodologiaService;
import evtevex.service.cadastro.exame.PrazoEntregaService;
import evtevex.service.cadastro.exame.SetorService;
import evtevex.service.triagem.RecipienteColetaService;
import evtevex.util.ArraysUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.TableUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JOptionPane;

import org.postgresql.util.PSQLException;

/**
 * Faz a associacao dos exames de um laboratorio externo
 *
 */
public class RelacionamentoLabExterno extends JDialog implements ActionListener, FocusListener {

    /**
     * Indexes into each row's Object array. Only the first nine positions have headers in
     * modeloExames; the others are hidden data columns that the action methods read back to
     * rebuild keys and VOs. Every index must stay below TAMANHO, because adicionaObjeto allocates
     * exactly that many slots per row.
     */
    private static final int COLUNA_SELECAO = 0;
    private static final int COLUNA_EXAME = 1;
    private static final int COLUNA_MATERIAL = 2;
    private static final int COLUNA_DESCRICAO = 3;
    private static final int COLUNA_RELACIONADO = 4;
    private static final int COLUNA_MODELO = 5;
    private static final int COLUNA_IDADE = 6;
    private static final int COLUNA_METODO = 7;
    private static final int COLUNA_LAYOUT = 8;
    private static final int COLUNA_SETOR = 9;
    private static final int COLUNA_PRAZO = 10;
    private static final int COLUNA_PRAZO_LAB_EXT = 11;
    private static final int COLUNA_PRECO_LAB_EXT = 12;
    private static final int COLUNA_BLOQUEADO = 13;
    private static final int COLUNA_PADRAO = 14;
    private static final int COLUNA_CODIGO_SETOR = 15;
    private static final int COLUNA_CODIGO_PRAZO = 16;
    private static final int COLUNA_CODIGO_METODO = 17;
    private static final int COLUNA_CODIGO_LAYOUT = 18;
    private static final int COLUNA_IDADE_FIM = 19;
    private static final int COLUNA_IDADE_INI = 20;
    private static final int COLUNA_IDADE_FIM_TIPO = 21;
    private static final int COLUNA_IDADE_INI_TIPO = 22;
    private static final int COLUNA_CODIGO_MATERIAL = 23;
    /**
     * Holds the ArrayList of split-off exams for the row. carregaExames and configurarProtocolo
     * fill it from the service, configurarDesmembrado replaces it after its dialog, and
     * configurarLaudo hands it to the layout designer.
     */
    private static final int DESMEMBRADOS = 24;
    /**
     * Length of every row array built by adicionaObjeto. Slot 25 is never assigned there, so it
     * stays null in every row.
     */
    private static final int TAMANHO = 27;
    /**
     * Stored link XML, read by alterarRelacionamentoExame and passed back to the update. Rows
     * added in this session through configurarProtocolo keep null here until the dialog is opened
     * again and the rows are reloaded from the database.
     */
    private static final int COLUNA_XMLLABEXTERNO = 26;
    private JPanel panelPrincipal = new JPanel(new BorderLayout());
    private JLabel labelCodigo = new JLabel("Exame");
    private JLabel labelMaterial = new JLabel("Material");
    private JLabel labelDescricaoExame = new JLabel();
    private JLabel labelLocalizar = new JLabel("Localizar:");
    private JLabel labelDetalheSetor = new JLabel("Setor:");
    private JLabel labelDetalhePrazo = new JLabel("Prazo:");
    private JLabel labelDetalhePrazoLabExterno = new JLabel("Prazo Lab. externo:");
    private JLabel labelDetalhePrecoLabExterno = new JLabel("Preço Lab. externo:");
    private JLabel labelDetalheBloqueado = new JLabel("Bloqueado:");
    private JLabel labelDetalhePadrao = new JLabel("Padrão:");
    private JLabel labelDetalheDescSetor = new JLabel();
    private JLabel labelDetalheDescPrazo = new JLabel();
    private JLabel labelDetalheDescPrazoLabExterno = new JLabel();
    private JLabel labelDetalheDescPrecoLabExterno = new JLabel();
    private JLabel labelDetalheDescBloqueado = new JLabel();
    private JLabel labelDetalheDescPadrao = new JLabel();
    private JButton buttonOK = new JButton("OK");
    private JButton buttonOpcoes = new JButton("Opções");
    private JButton buttonDesmembrar = new JButton("Desmembrar");
    private JButton buttonAlterar = new JButton("Alterar relacionamento");
    private JButton buttonFechar = new JButton("Fechar");
    private JButton buttonPesquisar = ComponenteFactory.novoJButton(this, new Dimension(20, 20), new Dimension(20, 20), true);
    private JPopupMenu menuOpcoes = new JPopupMenu();
    private JMenuItem itemImprimirListagem = new JMenuItem("Imprimir listagem");
    private JMenuItem itemAlterarSetores = new JMenuItem("Alterar setor padrão dos exames selecionados");
    private JMenuItem itemAlterarPrazos = new JMenuItem("Alterar prazo de entrega dos exames selecionados");
    private JMenuItem itemDefinirPadrao = new JMenuItem("Definir como laboratório externo padrão (exames selecionados)");
    private JMenuItem itemMarcarBloqueado = new JMenuItem("Marcar como exame bloqueado (exames selecionados)");
    private JMenuItem itemDesmarcarBloqueado = new JMenuItem("Desmarcar como exame bloqueado (exames selecionados)");
    private TTextField textCodigo = new TTextField(5);
    private TTextField textLocalizar = new TTextField(100);
    private JComboBox comboMaterial = new JComboBox();
    private String xmlParametrosRelacionamento;
    /**
     * The constructor reads setorPadrao, prazoPadrao and metodoPadrao from the parameter XML. For
     * sector and term the code treats both null and 0 as meaning no default: validaItensOpcoes
     * then disables the bulk items, and the add path falls back to the exam's own values.
     */
    private Integer setorPadrao;
    private Integer prazoPadrao;
    /**
     * Method used for every link created here and for the conflict check in configurarProtocolo.
     * It is also the method buscaModelo filters on when it collects or creates layout/method
     * records.
     */
    private Integer metodoPadrao;
    /**
     * External lab code kept as text. It is appended unquoted into SQL filters and parsed with
     * Integer.parseInt when VOs are built, so it must hold a valid integer.
     */
    private String codigoLabExterno = null;
    /**
     * Passed to FabricaConfigurador to decide which configurator dialog, and which XML layout,
     * applies to this lab.
     */
    private Protocolo protocolo = null;
    /**
     * The model shows nine headed columns but holds TAMANHO values per row. The overrides below
     * set cell classes and editability, and those two settings decide which renderer and editor
     * the table uses for each column.
     */
    private ModeloGridTable modeloExames = new ModeloGridTable(new String[]{"Sel.", "Exame", "Mat.",
                "Descrição", "Relacionado", "Modelo", "Idade", "Método", "Layout"}) {

        // Column 8 is typed ArrayList so that the ArrayList renderer and editor registered in
        // montaTela handle it. Column 0 is Boolean, so it shows as a checkbox; every other column
        // falls to the Object renderer.
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex == 0) {
                return Boolean.class;
            } else if (columnIndex == 8) {
                return ArrayList.class;
            } else {
                return Object.class;
            }
        }

        // Only the selection checkbox and the layout cell accept edits. The checkbox feeds every
        // bulk action, which scans COLUNA_SELECAO. The layout cell must be editable, because
        // JTable activates a cell editor only on editable cells.
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return columnIndex == 0 || columnIndex == 8;
        }
    };
    /**
     * Bound to modeloExames at construction, so any row that carregaExames or configurarProtocolo
     * adds appears straight away.
     */
    private JTable tableExames = new JTable(modeloExames);

    /**
     * Chooses the JDialog super-constructor that matches the owner's type. Any owner that is not a
     * Dialog is cast to Frame, so the owner has to be one of those two types.
     */
    public static RelacionamentoLabExterno novaInstancia(String codigoLabExterno, Protocolo protocolo, Window pai, String xmlParametros) {
        if (pai instanceof Dialog) {
            return new RelacionamentoLabExterno((Dialog) pai, codigoLabExterno, protocolo, xmlParametros);
        } else {
            return new RelacionamentoLabExterno((Frame) pai, codigoLabExterno, protocolo, xmlParametros);
        }
    }

    /**
     * Parses the defaults, builds the UI and then loads the rows. montaTela must come first,
     * because it registers the renderers and listeners on the table that carregaExames fills. This
     * variant then sorts the rows by exam code.
     */
    private RelacionamentoLabExterno(Frame pai, String codigoLabExterno, Protocolo protocolo, String xmlParametros) {
        super(pai, "Relacionamento de exames com laboratório externo");
        this.codigoLabExterno = codigoLabExterno;
        this.protocolo = protocolo;
        this.xmlParametrosRelacionamento = xmlParametros;
        // The tags setor, prazoEntrega and metodo are read as integers from the same parameter
        // XML.
        this.setorPadrao = StringUtil.getInt(xmlParametros, "setor");
        this.prazoPadrao = StringUtil.getInt(xmlParametros, "prazoEntrega");
        this.metodoPadrao = StringUtil.getInt(xmlParametros, "metodo");

        montaTela();
        carregaExames();
        modeloExames.ordenarColuna(COLUNA_EXAME);
    }

    /**
     * Same steps as the Frame constructor, but no sort is applied afterwards, so rows keep the
     * query order of exam, material and method.
     */
    private RelacionamentoLabExterno(Dialog pai, String codigoLabExterno, Protocolo protocolo, String xmlParametros) {
        super(pai, "Relacionamento de exames com laboratório externo");
        this.codigoLabExterno = codigoLabExterno;
        this.protocolo = protocolo;
        this.xmlParametrosRelacionamento = xmlParametros;
        this.setorPadrao = StringUtil.getInt(xmlParametros, "setor");
        this.prazoPadrao = StringUtil.getInt(xmlParametros, "prazoEntrega");
        this.metodoPadrao = StringUtil.getInt(xmlParametros, "metodo");

        montaTela();
        carregaExames();
    }

    /**
     * Builds one grid row per examematcoletalabexterno record of this lab in the current branch.
     * The record is joined to its layout, method, exam description, material abbreviation,
     * delivery term and default sector. The split-off exams of each row are fetched by a separate
     * service call.
     */
    private void carregaExames() {
        try {
            StringBuilder buf = new StringBuilder();
            buf.append(" select a.lae_codigo, a.fil_codigo, a.exa_codigo, a.mco_codigo, h.exa_descricao, b.lay_codigo, b.ela_idadeini, b.ela_idadefim, b.ela_idadeinitipo, b.ela_idadefimtipo,  ");
            buf.append(" e.lay_descricao, b.ela_padrao, a.met_codigo, d.met_descricao,  ");
            buf.append("  a.ele_valorexame, a.ele_bloqueado, a.ele_padrao, a.ele_diasprazo, f.prz_codigo, g.prz_descricao, a.ele_xmllabexterno,");
            buf.append(" i.mco_abreviatura, k.set_descricao, k.set_codigo, g.prz_codigo ");
            buf.append(" from examematcoletalabexterno a ");
            buf.append(" left join examelayout b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo  ");
            // This join is inner, unlike the others. A link with no examelayoutmetodo record for
            // its own method and a matching layout is left out of the grid. A link whose
            // exam/material has several layouts yields one row per layout.
            buf.append(" join examelayoutmetodo c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo and b.lay_codigo = c.lay_codigo and a.met_codigo = c.met_codigo ");
            buf.append(" left join metodologia d on a.fil_codigo = d.fil_codigo and a.met_codigo = d.met_codigo ");
            buf.append(" left join layout e on a.fil_codigo = e.fil_codigo and b.lay_codigo = e.lay_codigo ");
            buf.append(" left join examematcoleta f on a.fil_codigo = f.fil_codigo and a.exa_codigo = f.exa_codigo and a.mco_codigo = f.mco_codigo ");
            buf.append(" left join prazoentrega g on a.fil_codigo = g.fil_codigo and f.prz_codigo = g.prz_codigo ");
            buf.append(" left join exames h on a.fil_codigo = h.fil_codigo and a.exa_codigo = h.exa_codigo ");
            buf.append(" left join materialcoleta i on a.fil_codigo = i.fil_codigo and a.mco_codigo = i.mco_codigo ");
            // Only the examesetor row flagged ese_default is joined. The Setor column therefore
            // shows the default sector, or nothing when the exam has none.
            buf.append(" left join examesetor j on a.fil_codigo = j.fil_codigo and a.exa_codigo = j.exa_codigo and j.ese_default ");
            buf.append(" left join setores k on a.fil_codigo = k.fil_codigo and k.set_codigo = j.set_codigo ");
            // The branch and lab codes are appended without quotes, which assumes both are numeric
            // text.
            buf.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
            buf.append(" and a.lae_codigo = ").append(codigoLabExterno);
            buf.append(" order by a.exa_codigo, b.mco_codigo, a.met_codigo ");

            Statement st = Conexao.getStatement();
            ResultSet rsExames = Conexao.executeQuery(st, buf.toString());
            st = Conexao.getStatement();

            // If executeQuery yields null, the grid just stays empty and no message is shown.
            if (rsExames != null) {
                while (rsExames.next()) {
                    String descricaoExameLabExterno = "";
                    // The Relacionado text is taken from the stored XML through the tag fallbacks
                    // in validaCampoDescricaoLabExterno. Rows without XML show an empty string.
                    if (!Funcoes.textoVazio(rsExames.getString("ele_xmllabexterno"))) {
                        descricaoExameLabExterno = validaCampoDescricaoLabExterno(rsExames.getString("ele_xmllabexterno"));
                    }
                    // The split-off exams are keyed by branch, lab, exam and material only,
                    // without the method. Rows that differ only in method or layout therefore get
                    // lists with the same content.
                    Map<String, String> params = new HashMap();
                    params.put("fil_codigo", rsExames.getString("fil_codigo"));
                    params.put("lae_codigo", rsExames.getString("lae_codigo"));
                    params.put("exa_codigo", rsExames.getString("exa_codigo"));
                    params.put("mco_codigo", rsExames.getString("mco_codigo"));
                    ArrayList interfaceDesmembraLabExterno = new ExameMatColetaLabExternoService().obterExameDesmembradoLabExterno(params);
                    // Integer columns go through getInt, so SQL NULLs from the left joins become
                    // 0. String columns stay null. The price is kept as text and becomes the empty
                    // string when it is missing.
                    Object[] exame = adicionaObjeto(Boolean.FALSE,
                            rsExames.getString("exa_codigo"),
                            rsExames.getString("mco_abreviatura"),
                            rsExames.getString("exa_descricao"),
                            descricaoExameLabExterno,
                            rsExames.getString("lay_descricao"),
                            rsExames.getString("met_descricao"),
                            rsExames.getString("set_descricao"),
                            rsExames.getString("prz_descricao"),
                            rsExames.getInt("ele_diasprazo"),
                            !Funcoes.textoVazio(rsExames.getString("ele_valorexame")) ? rsExames.getString("ele_valorexame") : "",
                            rsExames.getBoolean("ele_bloqueado"),
                            rsExames.getBoolean("ele_padrao"),
                            rsExames.getInt("set_codigo"),
                            rsExames.getInt("prz_codigo"),
                            rsExames.getInt("met_codigo"),
                            rsExames.getInt("lay_codigo"),
                            rsExames.getInt("ela_idadefim"),
                            rsExames.getInt("ela_idadeini"),
                            rsExames.getString("ela_idadefimtipo"),
                            rsExames.getString("ela_idadeinitipo"),
                            rsExames.getString("mco_codigo"),
                            rsExames.getString("ele_xmllabexterno"),
                            interfaceDesmembraLabExterno);
                    modeloExames.addLine(exame);
                }
            }
        } catch (SQLException e) {
            // A SQL failure shows the error dialog and keeps whatever rows were already added
            // before it.
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Returns the first non-empty value among the tag names used by different protocols.
     * descricaoExame is tried first, then descricao-exame, ds_exame, nome, descricao and finally
     * codigoExame. For example, if descricaoExame and descricao-exame are empty and ds_exame holds
     * GLICOSE, the result is GLICOSE, and the remaining tags are not read.
     */
    private String validaCampoDescricaoLabExterno(String xml) {

        String descricaoExameLabExterno = StringUtil.getValor(xml, "descricaoExame");
        if (validaNome(xml, descricaoExameLabExterno, "descricao-exame")) {
            descricaoExameLabExterno = StringUtil.getValor(xml, "descricao-exame");
        } else if (validaNome(xml, descricaoExameLabExterno, "ds_exame")) {
            descricaoExameLabExterno = StringUtil.getValor(xml, "ds_exame");
        } else if (validaNome(xml, descricaoExameLabExterno, "nome")) {
            descricaoExameLabExterno = StringUtil.getValor(xml, "nome");
        } else if (validaNome(xml, descricaoExameLabExterno, "descricao")) {
            descricaoExameLabExterno = StringUtil.getValor(xml, "descricao");
        } else if (validaNome(xml, descricaoExameLabExterno, "codigoExame")) {
            descricaoExameLabExterno = StringUtil.getValor(xml, "codigoExame");
        }

        return descricaoExameLabExterno;
    }

    /**
     * True only while nothing has been found yet and this tag has a non-empty value, so each
     * branch of the caller's chain can fire only once.
     */
    private boolean validaNome(String xml, String descricaoExameLabExterno, String tag) {
        return Funcoes.textoVazio(descricaoExameLabExterno) && !Funcoes.textoVazio(StringUtil.getValor(xml, tag));
    }

    /**
     * Packs one grid row. The parameters are not in column order, so map them by name. Column 8
     * always receives a new empty list whatever is passed, and the Idade column receives the
     * preformatted range instead of the raw ages, which go into their own hidden columns.
     */
    private Object[] adicionaObjeto(Boolean selecionado, String codExame, String abrMaterial, String descExame, String descExameRelacionado, String descLayout, String descMetodo, String descSetor, String descPrazo, int prazoLabExt, String precoLabExString, Boolean bloqueado, Boolean padrao, int codSetor, int codPrazo, int codMetodo, int codLayout, int idadeFim, int idadeIni, String idadeFimTipo, String idadeIniTipo, String codMaterial, String xmlLabExterno, ArrayList desmembrados) throws SQLException {
        String faixaIdade = formataFaixaIdade(idadeIni, idadeIniTipo, idadeFim, idadeFimTipo);
        Object[] exame = new Object[TAMANHO];
        exame[COLUNA_SELECAO] = selecionado;
        exame[COLUNA_EXAME] = codExame;
        exame[COLUNA_MATERIAL] = abrMaterial;
        exame[COLUNA_DESCRICAO] = descExame;
        exame[COLUNA_RELACIONADO] = descExameRelacionado;
        exame[COLUNA_MODELO] = descLayout;
        exame[COLUNA_IDADE] = faixaIdade;
        exame[COLUNA_METODO] = descMetodo;
        exame[COLUNA_LAYOUT] = new ArrayList();
        exame[COLUNA_SETOR] = descSetor;
        exame[COLUNA_PRAZO] = descPrazo;
        exame[COLUNA_PRAZO_LAB_EXT] = prazoLabExt;
        exame[COLUNA_PRECO_LAB_EXT] = precoLabExString;
        exame[COLUNA_BLOQUEADO] = bloqueado;
        exame[COLUNA_PADRAO] = padrao;
        exame[COLUNA_CODIGO_SETOR] = codSetor;
        exame[COLUNA_CODIGO_PRAZO] = codPrazo;
        exame[COLUNA_CODIGO_METODO] = codMetodo;
        exame[COLUNA_CODIGO_LAYOUT] = codLayout;
        exame[COLUNA_IDADE_FIM] = idadeFim;
        exame[COLUNA_IDADE_INI] = idadeIni;
        exame[COLUNA_IDADE_FIM_TIPO] = idadeFimTipo;
        exame[COLUNA_IDADE_INI_TIPO] = idadeIniTipo;
        exame[COLUNA_CODIGO_MATERIAL] = codMaterial;
        exame[COLUNA_XMLLABEXTERNO] = xmlLabExterno;
        exame[DESMEMBRADOS] = desmembrados;
        return exame;
    }

    /**
     * Joins the start and end ages with their unit codes. For example, ini 0 with unit A and fim
     * 120 with unit A gives "0A - 120A". A null unit is appended as the text null, as
     * StringBuilder does.
     */
    private String formataFaixaIdade(int idadeIni, String idadeIniTipo, int idadeFim, String idadeFimTipo) {
        StringBuilder faixaIdade = new StringBuilder();
        faixaIdade.append(idadeIni);
        faixaIdade.append(idadeIniTipo).append(" - ");
        faixaIdade.append(idadeFim);
        faixaIdade.append(idadeFimTipo);
        return faixaIdade.toString();
    }

    /**
     * Builds a fixed 900x450 modal window. The grid, the header form and the buttons are wired
     * here, and the listeners are added last by montaListeners.
     */
    private void montaTela() {
        setSize(900, 450);
        setResizable(false);
        setModal(true);
        getContentPane().add(panelPrincipal);
        setLocationRelativeTo(getParent());
        // Clicking the window's close control does nothing. Hiding the dialog goes through
        // buttonFechar, whose handler calls setVisible(false).
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        panelPrincipal.setBorder(ScreenUtil.criarBordaVazia());
        tableExames.setRowHeight(tableExames.getRowHeight() + 3);
        // The renderer and the editor are two separate instances of the same class, and each
        // receives this dialog.
        tableExames.setDefaultRenderer(ArrayList.class, new ConfiguracaoLayoutRendererEditor(this));
        // Every Object-typed column is drawn by IdentificarBloqueado. It is given the indexes of
        // the selection, layout and blocked columns so that it can read the row's blocked flag.
        tableExames.setDefaultRenderer(Object.class, new IdentificarBloqueado(COLUNA_SELECAO, COLUNA_LAYOUT, COLUNA_BLOQUEADO));
        tableExames.setDefaultEditor(ArrayList.class, new ConfiguracaoLayoutRendererEditor(this));
        modeloExames.setColumnSize(new int[]{25, 60, 40, 0, 0, 90, 90, 0, 60}, tableExames);
        tableExames.repaint();

        menuOpcoes.add(itemImprimirListagem);
        menuOpcoes.add(itemAlterarSetores);
        menuOpcoes.add(itemAlterarPrazos);
        menuOpcoes.add(itemDefinirPadrao);
        menuOpcoes.add(new JSeparator());
        menuOpcoes.add(itemMarcarBloqueado);
        menuOpcoes.add(itemDesmarcarBloqueado);

        // Header form: row 0 holds the Exame label at grid column 0 and the Material label at
        // column 3. Row 1 holds the code field, the search button, the description label, the
        // material combo and OK.
        JPanel panelCadastro = new JPanel(new GridBagLayout());
        panelPrincipal.add(panelCadastro, BorderLayout.NORTH);
        GridBagConstraints c = new GridBagConstraints();
        //0
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(0, 1, 0, 0);
        labelCodigo.setDisplayedMnemonic('E');
        labelCodigo.setLabelFor(textCodigo);
        panelCadastro.add(labelCodigo, c);

        //3
        c.gridx = 3;
        labelMaterial.setDisplayedMnemonic('M');
        labelMaterial.setLabelFor(comboMaterial);
        panelCadastro.add(labelMaterial, c);

        //0
        c.gridy++;
        c.gridx = 0;
        textCodigo.setUpperCase(true);
        textCodigo.setPreferredSize(new Dimension(90, 21));
        panelCadastro.add(textCodigo, c);
        //1
        c.gridx++;
        panelCadastro.add(buttonPesquisar, c);
        //2
        c.gridx++;
        // The description label takes three shares of the extra width and the material combo one
        // share, so the description grows three times as fast as the combo.
        c.weightx = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
        labelDescricaoExame.setPreferredSize(new Dimension(20, 20));
        labelDescricaoExame.setBorder(new TitledBorder(""));
        panelCadastro.add(labelDescricaoExame, c);
        //3
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        comboMaterial.setPreferredSize(new Dimension(50, 20));
        panelCadastro.add(comboMaterial, c);
        //4
        c.gridx++;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        buttonOK.setMnemonic('O');
        buttonOK.setPreferredSize(new Dimension(55, 20));
        panelCadastro.add(buttonOK, c);

        JPanel panelLista = new JPanel(new GridBagLayout());
        panelPrincipal.add(panelLista, BorderLayout.CENTER);

        JPanel panelBotoes = new JPanel(new BorderLayout());
        panelPrincipal.add(panelBotoes, BorderLayout.SOUTH);

        montaPanelExames(panelLista);

        buttonOpcoes.setMnemonic('O');
        panelBotoes.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT,
                buttonOpcoes), BorderLayout.WEST);
        buttonFechar.setMnemonic('F');
        panelBotoes.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT,
                buttonFechar), BorderLayout.EAST);

        Funcoes.montaEnter((JComponent) getContentPane());
        montaListeners();

        ScreenUtil.centralizar(this);
    }

    /**
     * The model itself listens to header clicks; the getColunaOrdenacao and ordenarColuna calls it
     * serves are used by the find box below. The remaining registrations all send events to
     * actionPerformed or to the focus handlers of this class.
     */
    private void montaListeners() {
        tableExames.getTableHeader().addMouseListener(modeloExames);
        textCodigo.addFocusListener(this);
        ScreenUtil.requisitarFoco(textCodigo);
        buttonOpcoes.addActionListener(this);
        buttonAlterar.addActionListener(this);
        buttonDesmembrar.addActionListener(this);
        buttonFechar.addActionListener(this);
        buttonOK.addActionListener(this);
        itemImprimirListagem.addActionListener(this);
        itemDefinirPadrao.addActionListener(this);
        itemAlterarPrazos.addActionListener(this);
        itemAlterarSetores.addActionListener(this);
        itemMarcarBloqueado.addActionListener(this);
        itemDesmarcarBloqueado.addActionListener(this);
        // On each key release, the find box searches the current sort column. It uses a prefix
        // match when the grid is sorted by exam code and a substring match otherwise. For example,
        // when sorted by Descrição, typing GLI selects and scrolls to the first row whose
        // description contains GLI. With no match the selection is cleared, and the details panel
        // keeps its previous text.
        textLocalizar.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {
                int colunaOrdenacao = modeloExames.getColunaOrdenacao();
                int row = -1;
                if (colunaOrdenacao == COLUNA_EXAME) {
                    row = modeloExames.localizarParcial(modeloExames.getColunaOrdenacao(), textLocalizar.getText());
                } else {
                    row = modeloExames.localizarContendo(modeloExames.getColunaOrdenacao(), textLocalizar.getText());
                }
                if (row >= 0) {
                    tableExames.getSelectionModel().setSelectionInterval(row, row);
                    Rectangle rect = tableExames.getCellRect(row, COLUNA_SELECAO, true);
                    tableExames.scrollRectToVisible(rect);
                } else {
                    tableExames.getSelectionModel().clearSelection();
                }
            }
        });

        // F2 in the code field works as a shortcut for the search button and runs buscaExame
        // through doClick.
        textCodigo.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getSource() == textCodigo && e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonPesquisar.doClick();
                }
            }
        });
        // Any change in the highlighted row refreshes the details panel. Alterar and Desmembrar
        // are enabled only while a row is highlighted, because both methods read the selected row.
        tableExames.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                atualizaDetalhes();
                controlaBotaoAlterarRelacionamento();
            }

            private void controlaBotaoAlterarRelacionamento() {
                buttonAlterar.setEnabled(tableExames.getSelectedRow() >= 0);
                buttonDesmembrar.setEnabled(tableExames.getSelectedRow() >= 0);

            }
        });
    }

    /**
     * Stacks three parts vertically: the table, which takes all the vertical slack through weighty
     * 1, then the details panel and then the find box.
     */
    private void montaPanelExames(JPanel panelLista) {
        panelLista.setBorder(new TitledBorder("Exames"));
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 1, 0, 0);

        JScrollPane scrollExames = new JScrollPane(tableExames);
        scrollExames.setPreferredSize(new Dimension(0, 180));
        panelLista.add(scrollExames, c);
        c.gridy++;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;

        JPanel panelDetalhes = new JPanel(new GridBagLayout());
        panelDetalhes.setBorder(new TitledBorder("Detalhes do relacionamento"));
        panelLista.add(panelDetalhes, c);
        c.gridy++;
        c.gridx = 0;
        c.anchor = GridBagConstraints.WEST;
        JPanel panelPesquisar = new JPanel(new GridBagLayout());
        panelPesquisar.setBorder(new TitledBorder(""));
        panelLista.add(panelPesquisar, c);

        montaPanelDetalhes(panelDetalhes);
        montaPanelLocalizar(panelPesquisar);

    }

    /**
     * Lays out two rows of label and value pairs. The first row holds sector, external term,
     * default and the Desmembrar button; the second holds term, external price, blocked and the
     * Alterar button. The value labels get fixed minimum sizes so that they do not collapse when
     * empty.
     */
    private void montaPanelDetalhes(JPanel panelDetalhes) {
        Insets insetLabel = new Insets(1, 1, 1, 0);
        Insets insetDescricao = new Insets(1, 0, 1, 20);

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = insetLabel;
        panelDetalhes.add(labelDetalheSetor, c);
        c.gridx++;
        c.weightx = 1;
        c.insets = insetDescricao;
        labelDetalheDescSetor.setBorder(new TitledBorder(""));
        labelDetalheDescSetor.setPreferredSize(new Dimension(240, 20));
        labelDetalheDescSetor.setMinimumSize(new Dimension(240, 20));

        panelDetalhes.add(labelDetalheDescSetor, c);
        c.gridx++;
        c.weightx = 0;
        c.insets = insetLabel;
        panelDetalhes.add(labelDetalhePrazoLabExterno, c);
        c.gridx++;
        c.weightx = 1;
        c.insets = insetDescricao;
        labelDetalheDescPrazoLabExterno.setBorder(new TitledBorder(""));
        labelDetalheDescPrazoLabExterno.setPreferredSize(new Dimension(70, 20));
        labelDetalheDescPrazoLabExterno.setMinimumSize(new Dimension(70, 20));
        panelDetalhes.add(labelDetalheDescPrazoLabExterno, c);
        c.gridx++;
        c.weightx = 0;
        c.insets = insetLabel;
        panelDetalhes.add(labelDetalhePadrao, c);
        c.gridx++;
        c.weightx = 0;
        c.insets = insetLabel;
        // REMAINDER closes the first row after the default value. gridwidth is set back to 1
        // before the second row starts.
        c.gridwidth = GridBagConstraints.REMAINDER;
        labelDetalheDescPadrao.setBorder(new TitledBorder(""));
        labelDetalheDescPadrao.setPreferredSize(new Dimension(70, 20));
        labelDetalheDescPadrao.setMinimumSize(new Dimension(70, 20));
        panelDetalhes.add(labelDetalheDescPadrao, c);
        c.gridx++;
        c.anchor = GridBagConstraints.EAST;
        panelDetalhes.add(buttonDesmembrar, c);

        c.anchor = GridBagConstraints.WEST;
        c.insets = insetLabel;
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0;
        c.gridwidth = 1;

        panelDetalhes.add(labelDetalhePrazo, c);
        c.gridx++;
        c.weightx = 1;
        c.insets = insetDescricao;
        labelDetalheDescPrazo.setBorder(new TitledBorder(""));
        labelDetalheDescPrazo.setPreferredSize(new Dimension(240, 20));
        labelDetalheDescPrazo.setMinimumSize(new Dimension(240, 20));
        panelDetalhes.add(labelDetalheDescPrazo, c);
        c.gridx++;
        c.weightx = 0;
        c.gridwidth = 1;
        c.insets = insetLabel;
        panelDetalhes.add(labelDetalhePrecoLabExterno, c);
        c.gridx++;
        c.weightx = 1;
        c.insets = insetDescricao;
        labelDetalheDescPrecoLabExterno.setBorder(new TitledBorder(""));
        labelDetalheDescPrecoLabExterno.setPreferredSize(new Dimension(70, 20));
        labelDetalheDescPrecoLabExterno.setMinimumSize(new Dimension(70, 20));
        panelDetalhes.add(labelDetalheDescPrecoLabExterno, c);
        c.gridx++;
        c.weightx = 0;
        c.insets = insetLabel;
        panelDetalhes.add(labelDetalheBloqueado, c);
        c.gridx++;
        c.weightx = 1;
        c.insets = insetDescricao;
        labelDetalheDescBloqueado.setBorder(new TitledBorder(""));
        labelDetalheDescBloqueado.setPreferredSize(new Dimension(70, 20));
        labelDetalheDescBloqueado.setMinimumSize(new Dimension(70, 20));
        panelDetalhes.add(labelDetalheDescBloqueado, c);

        c.gridx += 2;
        c.anchor = GridBagConstraints.EAST;
        c.insets = insetLabel;
        buttonAlterar.setMnemonic('A');
        buttonDesmembrar.setMnemonic('D');
        // Both action buttons start disabled; the selection listener enables them once a row is
        // highlighted.
        buttonAlterar.setEnabled(false);
        buttonDesmembrar.setEnabled(false);
        panelDetalhes.add(buttonAlterar, c);

    }

    private void montaPanelLocalizar(JPanel panelPesquisar) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(1, 1, 0, 1);
        labelLocalizar.setDisplayedMnemonic('L');
        labelLocalizar.setLabelFor(textLocalizar);
        panelPesquisar.add(labelLocalizar, c);

        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        textLocalizar.setMinimumSize(new Dimension(20, 20));

        panelPesquisar.add(textLocalizar, c);
    }

    /**
     * Copies the highlighted row's hidden values into the detail labels. With no highlighted row
     * it returns and leaves the labels as they were.
     */
    protected void atualizaDetalhes() {

        int row = tableExames.getSelectedRow();

        if (row >= 0) {
            String setor = (String) modeloExames.getValueAt(row, COLUNA_SETOR);
            String prazo = (String) modeloExames.getValueAt(row, COLUNA_PRAZO);
            // The external term is stored as an Integer, so it is converted with toString instead
            // of being cast.
            String prazoLab = modeloExames.getValueAt(row, COLUNA_PRAZO_LAB_EXT).toString();
            String precoLab = (String) modeloExames.getValueAt(row, COLUNA_PRECO_LAB_EXT);
            Boolean bloqueado = (Boolean) modeloExames.getValueAt(row, COLUNA_BLOQUEADO);
            Boolean padrao = (Boolean) modeloExames.getValueAt(row, COLUNA_PADRAO);

            labelDetalheDescSetor.setText(setor);
            labelDetalheDescPrazo.setText(prazo);
            labelDetalheDescPrazoLabExterno.setText(prazoLab);
            // The price is kept as text in the row. It is normalised with limpaDecimal, parsed
            // with Double.parseDouble and shown with four decimal places, so a stored 12.5 is
            // shown with four decimals. Text that is still not numeric after limpaDecimal makes
            // parseDouble throw.
            labelDetalheDescPrecoLabExterno.setText(Funcoes.formataDecimal(Double.parseDouble(Funcoes.limpaDecimal(precoLab)), 4));
            labelDetalheDescBloqueado.setText(bloqueado ? "Sim" : "Não");
            labelDetalheDescPadrao.setText(padrao ? "Sim" : "Não");
        }

    }

    /**
     * Adds a link for the exam and material chosen in the header form. It validates the input,
     * jumps to an existing row instead of duplicating it, and refuses a method already linked. It
     * then runs the protocol configurator and the price/term dialog, writes the link, adds grid
     * rows, updates the exam's default sector, term and method, and saves the merged requirement
     * flags.
     */
    private void configurarProtocolo() {
        if (Funcoes.textoVazio(textCodigo)) {
            Funcoes.mensagem(this, "O exame deve ser informado.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textCodigo);
            return;
        }
        if (comboMaterial.getSelectedItem() == null) {
            Funcoes.mensagem(this, "O material de coleta deve ser selecionado.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(comboMaterial);
            return;
        }

        // Looks for an existing row by exam code and material abbreviation. When one is found it
        // is only selected and scrolled into view, and nothing is written.
        int row = modeloExames.localizarAvancado(new int[]{COLUNA_EXAME, COLUNA_MATERIAL},
                new String[]{textCodigo.getText(), ((DadosMaterial) comboMaterial.getSelectedItem()).getAbreviatura()});

        if (row > -1) {
            tableExames.getSelectionModel().setSelectionInterval(row, row);
            TableUtil.scrollToVisible(tableExames, row);
            ScreenUtil.requisitarFoco(textCodigo);
            return;
        }

        DadosMaterial dadosMaterial = (DadosMaterial) comboMaterial.getSelectedItem();
        ExameMatColetaBean exaMat = null;
        Set listaRecipientes = null;
        try {
            // The exam code is upper-cased for the lookup. Any failure while loading the
            // exam/material or its containers shows the error dialog and aborts the add.
            exaMat = (ExameMatColetaBean) new ExameMatColetaService().getBean(Variaveis.filialPadrao,
                    textCodigo.getText().toUpperCase(), String.valueOf(dadosMaterial.getCodigo()));

            StringBuilder buf = new StringBuilder();
            buf.append("where fil_codigo = '").append(exaMat.getFilial().getCodigo()).append("'");
            buf.append("  and exa_codigo = ").append(StringUtil.textoDBEscape(exaMat.getExame().getCodigo()));
            buf.append("  and mco_codigo = ").append(exaMat.getMaterial().getCodigo());

            // Loads the collection containers registered for this exam/material; they are offered
            // to the configurator below.
            listaRecipientes = new RecipienteColetaService().load(buf.toString());

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            return;
        }
        //Verifica se já existe um com o metodo default associado ao link
        try {
            // The service returns a lab name when this exam/material is already linked with
            // metodoPadrao. A non-empty name stops the add with a warning that names both the lab
            // and the method.
            String labExternoEmUso = new ExameMatColetaLabExternoService().verificaHaAssociacaoExameMaterialLabExternoMetodologia(exaMat, metodoPadrao, Integer.parseInt(codigoLabExterno));
            MetodologiaVO metodologia = (MetodologiaVO) new MetodologiaService().getVO(Variaveis.filialPadrao,
                    metodoPadrao.toString());

            if (!Funcoes.textoVazio(labExternoEmUso)) {
                Funcoes.mensagem(this, "O laboratório externo \"" + labExternoEmUso
                        + "\" está associado à metodologia \"" + metodologia.getDescricao() + "\".\n"
                        + "Altere a metodologia do laboratório externo associado ou utilize outra metodologia.",
                        Funcoes.MENSAGEM_AVISO);
                ScreenUtil.requisitarFoco(textCodigo);
                return;
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível verificar se já há um laboratório externo associado à metodologia padrão.\n" + e.getMessage(), e.getStackTrace());
            return;
        }

        // The configurator depends on the protocol. A null result means this protocol has no
        // configurator, and the method ends by refocusing the code field.
        Protocolo protocolo = this.protocolo;
        AbstractConfigurador c = FabricaConfigurador.novoConfigurador(this, protocolo, codigoLabExterno);

        // Containers are handed to the configurator only when the exam already has XML and the
        // grid has at least one row.
        if (c != null && exaMat.getXmlLabExterno() != null && modeloExames.getRowCount() > 0) {
            Map<String, String> recipientes = new HashMap();
            if (listaRecipientes != null) {

                Iterator<RecipienteColetaBean> listaInterator = listaRecipientes.iterator();
                while (listaInterator.hasNext()) {
                    RecipienteColetaBean rec = listaInterator.next();
                    if (rec != null && rec.getRecipiente() != null) {
                        recipientes.put(rec.getRecipiente().getCodigo().toString(), rec.getRecipiente().getDescricao());
                    }
                }

                c.setRecipientes(recipientes);
            }
        }

        if (c != null) {
            c.setVisible(true);
            // Each requirement starts from the exam's current flag and becomes true only if the
            // configurator demands it, so a requirement already set is never switched off here.
            // For example, if the exam does not require weight and the configurator does,
            // exigirPeso becomes true; if the exam requires weight and the configurator does not,
            // it stays true.
            if (c.getOK()) {
                //Guarda requisitos do exame, se falso, mantem obrigatorio
                boolean exigirJejum = exaMat.isSolicitarJejum();
                boolean exigirDUM = exaMat.isObrigaDum();
                boolean exigirPeso = exaMat.isObrigaPeso();
                boolean exigirAltura = exaMat.isObrigaAltura();
                boolean exigirVolume = exaMat.isObrigaVolume();
                boolean exigirTempoDiurese = exaMat.isObrigaTempoDiurese();
                boolean exigirMedicamento = exaMat.isObrigaMedicamento();

                //se o protocolo exigir, altera o exigir
                if (c.exigeAltura() && !exaMat.isObrigaAltura()) {
                    exigirAltura = c.exigeAltura();
                }
                if (c.exigePeso() && !exaMat.isObrigaPeso()) {
                    exigirPeso = c.exigePeso();
                }
                if (c.exigeTempoDiurese() && !exaMat.isObrigaTempoDiurese()) {
                    exigirTempoDiurese = c.exigeTempoDiurese();
                }
                if (c.exigeVolumeDiurese() && !exaMat.isObrigaVolume()) {
                    exigirVolume = c.exigeVolumeDiurese();

                }
                if (c.exigeJejum() && !exaMat.isSolicitarJejum()) {
                    exigirJejum = c.exigeJejum();

                }
                if (c.exigeDUM() && !exaMat.isObrigaDum()) {
                    exigirDUM = c.exigeDUM();

                }
                if (c.exigeMedicamento() && !exaMat.isObrigaMedicamento()) {
                    exigirMedicamento = c.exigeMedicamento();

                }
                // Asks for the external price and term. Cancelling this dialog skips every write
                // below, and the requirement flags are not saved either.
                ConfiguracaoPrecoPrazo configuraPrecoPrazo = ConfiguracaoPrecoPrazo.novaInstancia(this,
                        "Informe o preço e prazo");

                if (configuraPrecoPrazo != null) {

                    configuraPrecoPrazo.setVisible(true);
                    if (configuraPrecoPrazo.getOK()) {
                        try {
                            // Default sector and term come from the parameter values. When a
                            // lookup yields null, the loop below reads the exam's own sector and
                            // term instead.
                            SetorVO setor = (SetorVO) new SetorService().getVO(Variaveis.filialPadrao, String.valueOf(setorPadrao));
                            PrazoEntregaVO prazo = (PrazoEntregaVO) new PrazoEntregaService().getVO(Variaveis.filialPadrao, String.valueOf(prazoPadrao));
                            Boolean examePadrao = Boolean.TRUE;
                            // Whether the new link becomes the default depends only on
                            // verificaExamePadrao. A lab that is already the default for this
                            // exam/material elsewhere makes it false.
                            examePadrao = verificaExamePadrao(exaMat.getExame().getCodigo(), exaMat.getMaterial().getCodigo(), codigoLabExterno);

                            // Term or price input that is not numeric is replaced by 0.
                            Integer prazoLabExt = Funcoes.isNumeric(configuraPrecoPrazo.getPrazo()) ? Integer.parseInt(configuraPrecoPrazo.getPrazo()) : 0;
                            Double precoLabExt = Funcoes.isNumeric(configuraPrecoPrazo.getPreco()) ? Double.parseDouble(configuraPrecoPrazo.getPreco())
                                    : new Double("0");

                            // Collects every layout of the exam/material with its metodoPadrao
                            // records. Missing layout/method records are inserted on the way, so
                            // each layout contributes at least one method to the loop below.
                            DadosModelo modelo = buscaModelo(exaMat, metodoPadrao);
                            // Writes the link by deleting and then inserting, so adding the same
                            // exam, material and lab again replaces the earlier record.
                            insereExameMatLabExterno(exaMat, c.getXML(), prazoLabExt, precoLabExt, examePadrao, metodoPadrao, codigoLabExterno);

                            // Adds one grid row per layout and method pair. Each pass also
                            // rewrites the exam's default sector, term and method and commits
                            // inside those helpers.
                            for (int i = 0; i < modelo.getCountModelos(); i++) {
                                Modelos model = modelo.getModelos(i);

                                for (int j = 0; j < model.getCountMetodoModelo(); j++) {
                                    MetodoModelo metodo = model.getMetodoModelo(j);

                                    Map<String, String> params = new HashMap();
                                    params.put("fil_codigo", exaMat.getExame().getFilial().getCodigo().toString());
                                    params.put("lae_codigo", codigoLabExterno);
                                    params.put("exa_codigo", exaMat.getExame().getCodigo());
                                    params.put("mco_codigo", exaMat.getMaterial().getCodigo().toString());

                                    ArrayList interfaceDesmembraLabExterno = new ExameMatColetaLabExternoService().obterExameDesmembradoLabExterno(params);

                                    //somente se estiverem nulos busca o setor e o prazo no cadastro do exame
                                    if (setor == null || prazo == null) {
                                        // The fallback query joins the exam to its material and to
                                        // all of its examesetor rows, without the default flag.
                                        // Only the first row returned is read, and it supplies the
                                        // sector and term that are still missing.
                                        StringBuilder buf = new StringBuilder();
                                        buf.append(" select st.set_codigo, mt.prz_codigo from exames ex ");
                                        buf.append(" join examematcoleta mt on ex.fil_codigo = mt.fil_codigo and ex.exa_codigo = mt.exa_codigo ");
                                        buf.append(" join examesetor st on st.fil_codigo = ex.fil_codigo and st.exa_codigo = ex.exa_Codigo  ");
                                        buf.append(" where ex.fil_codigo = ").append(exaMat.getExame().getFilial().getCodigo().toString());
                                        buf.append(" and ex.exa_codigo = ").append(StringUtil.textoDBEscape(exaMat.getExame().getCodigo()));
                                        buf.append(" and mt.mco_codigo = ").append(exaMat.getMaterial().getCodigo().toString());
                                        buf.append("  ");
                                        buf.append("  ");

                                        Statement st = Conexao.getStatement();
                                        ResultSet rsExame = Conexao.executeQuery(st, buf.toString());

                                        if (rsExame.next()) {

                                            if (setor == null) {
                                                setor = (SetorVO) new SetorService().getVO(Variaveis.filialPadrao, String.valueOf(rsExame.getInt("set_codigo")));
                                            }
                                            if (prazo == null) {
                                                prazo = (PrazoEntregaVO) new PrazoEntregaService().getVO(Variaveis.filialPadrao, String.valueOf(rsExame.getInt("prz_codigo")));
                                            }
                                        }
                                    }


                                    // New rows start unchecked and unblocked and store null as
                                    // their XML. The Relacionado text comes from the configurator
                                    // XML through FabricaConfigurador.
                                    Object[] exame = adicionaObjeto(Boolean.FALSE,
                                            exaMat.getExame().getCodigo(),
                                            exaMat.getMaterial().getAbreviatura(),
                                            exaMat.getExame().getDescricao(),
                                            FabricaConfigurador.getDescricaoExameSelecionado(protocolo, codigoLabExterno, c.getXML()),
                                            model.getDescricao(),
                                            metodo.getDescricaoMetodo(),
                                            setor != null ? setor.getDescricao() : "",
                                            prazo.getDescricao(),
                                            prazoLabExt,
                                            String.valueOf(precoLabExt),
                                            Boolean.FALSE,
                                            examePadrao,
                                            setor != null ? setor.getCodigo() : 0,
                                            prazo.getCodigo(),
                                            metodo.getCodigoMetodo(),
                                            model.getCodigo(),
                                            model.getIdadeMax(),
                                            model.getIdadeMin(),
                                            model.getTipoIdadeMax(),
                                            model.getTipoIdadeMin(),
                                            String.valueOf(exaMat.getMaterial().getCodigo()),
                                            null,
                                            interfaceDesmembraLabExterno);
                                    modeloExames.addLine(exame);

                                    // Clears the code, the find text and the description, then
                                    // selects and scrolls to the row just appended at the end of
                                    // the table.
                                    limparCampos();

                                    row = tableExames.getRowCount() - 1;
                                    tableExames.getSelectionModel().setSelectionInterval(row, row);
                                    TableUtil.scrollToVisible(tableExames, row);
                                    // Reloads the exam/material as a VO so that its default
                                    // sector, term and method can be updated to match the new
                                    // link.
                                    ExameMatColetaVO exameMatVO = (ExameMatColetaVO) new ExameMatColetaService().getVO(Variaveis.filialPadrao,
                                            String.valueOf(exaMat.getExame().getCodigo()), String.valueOf(exaMat.getMaterial().getCodigo()));
                                    if (setor != null) {
                                        alterarSetor(exameMatVO, setor.getCodigo());
                                    }
                                    alterarPrazo(exameMatVO, prazo.getCodigo());
                                    alterarMetodoPadraoExameMaterial(exaMat, metodoPadrao);
                                }
                            }



                            // Saves the merged requirement flags to the exam/material and its
                            // auto-copy branches, then commits.
                            new ExameMatColetaService().atualizaCamposObrigatoriosExameMaterial(exaMat, ParametrosGerais.getCopiaExame(),
                                    exigirAltura, exigirPeso, exigirTempoDiurese, exigirJejum, exigirDUM, exigirMedicamento);
                            Conexao.arquivaSQL();

                        } catch (Exception e) {
                            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
                        }

                    }
                }

            }
        }
        // Reached on every path that does not return early, so focus goes back to the code field
        // after a cancel or a finished add.
        ScreenUtil.requisitarFoco(textCodigo);
    }

    /**
     * Resets the header inputs after a row is added; the material combo keeps its current
     * selection.
     */
    private void limparCampos() {
        textCodigo.setText("");
        textLocalizar.setText("");
        labelDescricaoExame.setText("");
    }

    /**
     * Makes metodoPadrao the default method of the exam/material and copies the change to the
     * branches from getCopiaExame. A SQL error is only shown, and nothing is committed here.
     */
    private void alterarMetodoPadraoExameMaterial(ExameMatColetaBean exaMat, Integer metodoPadrao) {
        try {
            new ExameMatColetaService().alteraMetodoPadraoExameMaterial((ExameMatColetaVO) exaMat.toVO(), metodoPadrao, ParametrosGerais.getCopiaExame());
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível atualizar a metodologia padrão do exame.\n" + e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Builds the link bean from the exam/material, the lab code and the given values, then deletes
     * any record with the same key and inserts the new one. New links always start unblocked. It
     * does not commit; callers do that with Conexao.arquivaSQL.
     */
    public static void insereExameMatLabExterno(ExameMatColetaBean exaMat, String xml, int prazoLabExt, Double valorExame, Boolean padrao, Integer metodoPadrao, String codigoLabExterno) throws Exception {
        ExameMatColetaLabExternoBean bean = new ExameMatColetaLabExternoBean();
        FilialVO filial = new FilialVO();
        filial.setCodigo(new Integer(Variaveis.filialPadrao));
        MetodologiaVO metodo = new MetodologiaVO();
        metodo.setCodigo(metodoPadrao);
        metodo.setFilial(filial);
        metodo.setDescricao("");
        LabExternoVO labexterno = new LabExternoVO();
        labexterno.setCodigo(Integer.parseInt(codigoLabExterno));
        labexterno.setFilial(filial);
        bean.setFilial(filial);
        bean.setExame(exaMat.getExame());
        bean.setDiasprazo(prazoLabExt);
        bean.setLaboratorioExterno(labexterno);
        bean.setMatColeta(exaMat.getMaterial());
        bean.setMetodologia(metodo);
        bean.setPadrao(padrao);
        bean.setValorExame(valorExame);
        bean.setXmlLabExterno(xml);

        bean.setBloqueado(false);
        new ExameMatColetaLabExternoService().delete(bean, null, Variaveis.filialPadrao, ParametrosGerais.getCopiaExame());
        new ExameMatColetaLabExternoService().insert(bean, null, Variaveis.filialPadrao, ParametrosGerais.getCopiaExame());
    }

    /**
     * Updates price, term, default, blocked and XML of an existing link. When the default flag
     * changed, it either makes this lab the default or runs the service check for another default
     * lab. It returns that check's result, and false in every other case, including errors.
     */
    private boolean atualizaExameMatLabExterno(String xml, String codigoExame, int codigoMaterial, Integer prazoLabExt, Double precoLabExt, boolean padrao, boolean bloqueado, boolean padraoAlterado) {
        FilialVO filial = new FilialVO();
        filial.setCodigo(new Integer(Variaveis.filialPadrao));
        ExameVO exameVO = new ExameVO();
        exameVO.setFilial(filial);
        exameVO.setCodigo(codigoExame);
        MaterialColetaVO materialVO = new MaterialColetaVO();
        materialVO.setFilial(filial);
        materialVO.setCodigo(codigoMaterial);
        LabExternoVO labexterno = new LabExternoVO();
        labexterno.setCodigo(Integer.parseInt(codigoLabExterno));
        labexterno.setFilial(filial);
        ExameMatColetaLabExternoBean bean = new ExameMatColetaLabExternoBean();
        bean.setFilial(filial);
        bean.setExame(exameVO);
        bean.setMatColeta(materialVO);
        bean.setLaboratorioExterno(labexterno);

        bean.setDiasprazo(prazoLabExt);
        bean.setValorExame(precoLabExt);
        bean.setPadrao(padrao);
        bean.setBloqueado(bloqueado);
        bean.setXmlLabExterno(xml);
        // Stays false unless the default was switched off; alterarRelacionamentoExame then uses it
        // to force the Blocked column.
        boolean naoHaOutroLabExterno = false;


        try {
            new ExameMatColetaLabExternoService().update(bean, null, Variaveis.filialPadrao, ParametrosGerais.getCopiaExame());
            ExameMatColetaVO exameMatColetaVO = new ExameMatColetaVO();
            exameMatColetaVO.setFilial(filial);
            exameMatColetaVO.setExame(exameVO);
            exameMatColetaVO.setMaterial(materialVO);
            // Only a change in the default flag triggers these extra calls. An edit of price or
            // term alone runs just the update and the commit.
            if (padraoAlterado) {

                if (!padrao) {
                    naoHaOutroLabExterno = new ExameMatColetaLabExternoService().verificaExameMaterialTemLabExternoPadrao(exameMatColetaVO, Integer.parseInt(codigoLabExterno), Variaveis.filialPadrao, ParametrosGerais.getCopiaExame());
                } else {
                    new ExameMatColetaLabExternoService().setLaboratorioExternoPadraoExameMaterial(exameMatColetaVO, Integer.parseInt(codigoLabExterno), Variaveis.filialPadrao, ParametrosGerais.getCopiaExame());
                }
            }

            Conexao.arquivaSQL();
            return naoHaOutroLabExterno;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível atualizar as informações do examematcoletalabexterno.\n" + e.getMessage(), e.getStackTrace());
            return false;
        }
    }

    /**
     * Returns true when no other lab of this branch has ele_padrao set for this exam/material; a
     * null ele_padrao counts as false. For example, if lab 3 is already the default and lab 5 is
     * being added, the set is non-empty and the new link is saved as non-default.
     */
    public static Boolean verificaExamePadrao(String exame, int material, String codigoLabExterno) throws Exception {

        StringBuilder where = new StringBuilder();

        where.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        where.append(" and lae_codigo <> ").append(codigoLabExterno);
        where.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(exame));
        where.append(" and mco_codigo = ").append(material);
        where.append(" and coalesce(ele_padrao, false) ");

        // Only emptiness matters, so the element type of the returned set plays no part in the
        // result.
        Set<ExameMatColetaLabExternoService> exames = new ExameMatColetaLabExternoService().loadVO(where.toString());
        return exames.isEmpty();
    }

    /**
     * Opens the layout designer for a row. If the link has no XML, it first offers to run the
     * protocol configurator. It then loads the current format, tags, questions, histories and
     * header, and saves the edited format back to the matching examelayoutmetodo record.
     */
    public void configurarLaudo(int row) {
        try {
            String modelo = pegaModelo(row);
            ExameMatColetaLabExternoBean exameLabExt = pegaExameLabExt(row);
            // A link found with empty XML needs a configured external exam first. Declining the
            // question, or an empty XML from the configurator, returns without opening the
            // designer.
            if (exameLabExt != null && Funcoes.textoVazio(exameLabExt.getXmlLabExterno())) {
                String mensagem = "O relacionamento com o exame do laboratório externo não foi encontrado.\nO relacionamento é necessário para alterar o layout do exame.\nDeseja relacionar o exame?";
                String xml = null;
                String nomeExame = "";
                Integer metodo = (Integer) modeloExames.getValueAt(row, COLUNA_CODIGO_METODO);
                if (Funcoes.mensagem(this, mensagem, Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                    xml = configurarProtocoloLaudo(exameLabExt.getExame().getCodigo(), protocolo, exameLabExt.getMatColeta().getCodigo().toString(), codigoLabExterno, metodo, setorPadrao, prazoPadrao);
                    // The exam name is read from descricao, or from descricao-exame when descricao
                    // is empty. It is written to the Relacionado column even when it ends up
                    // empty.
                    if (!Funcoes.textoVazio(xml) && xml.contains("descricao")) {
                        nomeExame = StringUtil.getValor(xml, "descricao");
                        if (Funcoes.textoVazio(nomeExame) && xml.contains("descricao-exame")) {
                            nomeExame = StringUtil.getValor(xml, "descricao-exame");
                        }
                    }
                    modeloExames.setValueAt(nomeExame, row, COLUNA_RELACIONADO);
                    if (Funcoes.textoVazio(xml)) {
                        return;
                    } else {
                        exameLabExt.setXmlLabExterno(xml);
                    }
                } else {
                    return;
                }
            }
            // Without a link record both values stay empty and the designer opens with no external
            // exam.
            String codExameLabExterno = "";
            String xmlExameLabExterno = "";

            if (exameLabExt != null) {

                xmlExameLabExterno = exameLabExt.getXmlLabExterno();
                codExameLabExterno = FabricaConfigurador.getCodigoIdentExameLabExternoSelecionado(protocolo, codigoLabExterno, xmlExameLabExterno);
            }
            String codigoExame = modeloExames.getValueAt(row, COLUNA_EXAME).toString();
            String nomeExame = modeloExames.getValueAt(row, COLUNA_DESCRICAO).toString();
            String codigoMaterial = modeloExames.getValueAt(row, COLUNA_CODIGO_MATERIAL).toString();
            String codigoLayout = modeloExames.getValueAt(row, COLUNA_CODIGO_LAYOUT).toString();
            String idadeIni = modeloExames.getValueAt(row, COLUNA_IDADE_INI).toString();
            String idadeFim = modeloExames.getValueAt(row, COLUNA_IDADE_FIM).toString();
            String idadeIniTipo = modeloExames.getValueAt(row, COLUNA_IDADE_INI_TIPO).toString();
            String idadeFimTipo = modeloExames.getValueAt(row, COLUNA_IDADE_FIM_TIPO).toString();
            String codigoMetodo = modeloExames.getValueAt(row, COLUNA_CODIGO_METODO).toString();
            // Result-tag names joined with semicolons, or null when there are none; only a
            // non-empty value is passed on.
            String tags = getTags(codigoExame);
            ArrayList<InterfaceDesmembrar> listaExamesDesm = (ArrayList<InterfaceDesmembrar>) modeloExames.getValueAt(row, DESMEMBRADOS);

            DialogoConfigurador configurador = new DialogoConfigurador(this, "Configurando modelo [" + codigoExame
                    + " - " + nomeExame + "]", true, false, protocolo, codigoLabExterno, codExameLabExterno, xmlExameLabExterno);
            configurador.setTipoConfiguracao(0);
            configurador.setExameLabExterno(protocolo, codigoLabExterno, codExameLabExterno, xmlExameLabExterno, listaExamesDesm, Integer.valueOf(Integer.parseInt(codigoMaterial)));

            if (!Funcoes.textoVazio(tags)) {
                configurador.setTags(tags);
            }

            String[] perguntasFilialRequisicao = null;
            // The branch questions are parsed through Digitacao only to collect their field names.
            // Those names are appended to the exam and medication fields offered for binding.
            String perguntasFilial = obtemPerguntasFilial();

            String perguntas = obtemPerguntas(row);
            String xmlCabecalhoExame = obtemXmlCabecalhoExame(row);
            Map<String, Map<String, String>> historicos = carregarHistoricosExame(row);
            // Falls back to all branch histories when the exam has none. carregarHistoricosExame
            // always fills both keys, so this get never returns null.
            if (historicos.isEmpty() || historicos.get("historicoporcodigo").isEmpty()) {
                historicos = carregarHistoricos();
            }

            if (!Funcoes.textoVazio(perguntasFilial)) {
                Digitacao dig = new Digitacao();
                dig.carregarCampos(perguntasFilial, true);
                Map<String, Object> perguntasRequisicao = Resultado.getCamposResultado(dig.getResultado());
                perguntasFilialRequisicao = perguntasRequisicao.keySet().toArray(new String[perguntasRequisicao.size()]);
            }

            if (perguntasFilialRequisicao != null) {
                configurador.setCamposBanco(ArraysUtil.concatenar(ArraysUtil.concatenar(Impressao.CAMPOS_EXAME,
                        Impressao.getCamposMedicamento()), perguntasFilialRequisicao));
            } else {
                configurador.setCamposBanco(ArraysUtil.concatenar(Impressao.CAMPOS_EXAME,
                        Impressao.getCamposMedicamento()));
            }
            configurador.setCamposAssinatura(Impressao.CAMPOS_ASSINATURA_LAUDO);
            configurador.setFormatacaoExterna(perguntas);
            configurador.setImpressoraPadraoSistema(Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraLaudo")));

            if (!Funcoes.textoVazio(xmlCabecalhoExame)) {
                configurador.setAtributosDaPagina(xmlCabecalhoExame);
                configurador.setCabecalhoImpressaoSistema(xmlCabecalhoExame);
            }

            configurador.setHistoricos(historicos);


            // The stored format is loaded first, and the page attributes are then applied again
            // from the header, even when the header is empty.
            configurador.setAtributos(modelo);
            configurador.setAtributosDaPagina(xmlCabecalhoExame);

            configurador.setVisible(true);

            // Saves only when the user confirmed and the designer holds a configuration; otherwise
            // the stored format is left unchanged.
            if (configurador.ok()) {
                String atributos = "";
                if (configurador.contemConfiguracao()) {

                    atributos = configurador.getAtributos();
                    salvaFormatoLayout(atributos, codigoExame, codigoMaterial, codigoLayout, idadeIni, idadeFim, idadeIniTipo, idadeFimTipo, codigoMetodo);
                }
            }

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível pegar o modelo\n" + e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Writes the format into the examelayoutmetodo record identified by exam, material, layout,
     * method and age range, copies it to the auto-copy branches and commits. Descriptions are
     * blank, and the codes and ages are parsed from text, so non-numeric values throw before
     * anything is written.
     */
    private void salvaFormatoLayout(String atributos, String codigoExame, String codigoMaterial, String codigoLayout, String idadeIni, String idadeFim, String idadeIniTipo, String idadeFimTipo, String codigoMetodo) throws Exception {
        ExameLayoutMetodoService service = new ExameLayoutMetodoService();
        ExameLayoutMetodoBean bean = new ExameLayoutMetodoBean();
        FilialVO filial = new FilialVO();
        filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
        MaterialColetaVO matColeta = new MaterialColetaVO();
        matColeta.setCodigo(Integer.parseInt(codigoMaterial));
        matColeta.setFilial(filial);
        matColeta.setDescricao("");
        ExameVO exame = new ExameVO();
        exame.setCodigo(codigoExame);
        exame.setFilial(filial);
        exame.setDescricao("");
        MetodologiaVO metodo = new MetodologiaVO();
        metodo.setCodigo(Integer.parseInt(codigoMetodo));
        metodo.setFilial(filial);
        metodo.setDescricao("");
        LayoutVO layout = new LayoutVO();
        layout.setFilial(filial);
        layout.setCodigo(Integer.parseInt(codigoLayout));
        layout.setDescricao("");

        bean.setFilial(filial);
        bean.setExame(exame);
        bean.setLayout(layout);
        bean.setMatColeta(matColeta);
        bean.setMetodologia(metodo);
        bean.setFormato(atributos);
        bean.setIdadeInicial(Integer.parseInt(idadeIni));
        bean.setIdadeFim(Integer.parseInt(idadeFim));
        bean.setIdadeInicioTipo(idadeIniTipo);
        bean.setIdadeFimTipo(idadeFimTipo);

        service.update(bean, null, Variaveis.filialPadrao, ParametrosGerais.getCopiaExame());
        Conexao.arquivaSQL();
    }

    /**
     * Collects the histories linked to the row's exam in two maps: by code under
     * historicoporcodigo and by mnemonic under historicopormnemonico. Entries without a mnemonic
     * appear only in the code map. Column 1 is the exam code.
     */
    private Map<String, Map<String, String>> carregarHistoricosExame(int row) throws Exception {
        Map<String, Map<String, String>> historicos = new HashMap<String, Map<String, String>>();

        StringBuilder where = new StringBuilder();
        where.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        where.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(modeloExames.getValueAt(row, 1).toString()));

        Set<ExameHistoricoBean> exaHistoricos = new ExameHistoricoService().load(where.toString());
        Map<String, String> his = new HashMap<String, String>();
        Map<String, String> mne = new HashMap<String, String>();
        for (ExameHistoricoBean exame : exaHistoricos) {
            HistoricoVO histo = exame.getHistorico();

            if (histo != null) {
                his.put(String.valueOf(histo.getCodigo()), histo.getDescricao());
                if (!Funcoes.textoVazio(histo.getMnemonico())) {
                    mne.put(histo.getMnemonico(), histo.getDescricao());
                }
            }
        }

        historicos.put("historicoporcodigo", his);
        historicos.put("historicopormnemonico", mne);

        return historicos;
    }

    /**
     * Same two-map structure as carregarHistoricosExame, but for every history of the branch; it
     * is used when the exam has none of its own.
     */
    private Map<String, Map<String, String>> carregarHistoricos() throws Exception {
        Map<String, Map<String, String>> historicos = new HashMap<String, Map<String, String>>();

        StringBuilder where = new StringBuilder();
        where.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        Set<HistoricoBean> historicosBean = new HistoricoService().load(where.toString());
        Map<String, String> his = new HashMap<String, String>();
        Map<String, String> mne = new HashMap<String, String>();

        for (HistoricoBean hist : historicosBean) {
            his.put(hist.getCodigo().toString(), hist.getDescricao());
            if (!Funcoes.textoVazio(hist.getMnemonico())) {
                mne.put(hist.getMnemonico(), hist.getDescricao());
            }
        }

        historicos.put("historicoporcodigo", his);
        historicos.put("historicopormnemonico", mne);

        return historicos;
    }

    /**
     * Column 18 is the layout code. The method returns that layout's report header, which is used
     * both as page attributes and as the header.
     */
    private String obtemXmlCabecalhoExame(int row) throws Exception {

        LayoutBean layout = (LayoutBean) new LayoutService().get(Variaveis.filialPadrao, modeloExames.getValueAt(row, 18).toString());


        return layout.getCabecalhoLaudo();
    }

    private String obtemPerguntasFilial() throws Exception {
        FilialBean filial = (FilialBean) new FilialService().get(Variaveis.filialPadrao);

        return filial.getPerguntas();
    }

    /**
     * Columns 1 and 23 are the exam code and the material code. The method returns the questions
     * of that exam/material.
     */
    private String obtemPerguntas(int row) throws Exception {
        ExameMatColetaBean exameMat = (ExameMatColetaBean) new ExameMatColetaService().getBean(Variaveis.filialPadrao, modeloExames.getValueAt(row, 1).toString(), modeloExames.getValueAt(row, 23).toString());
        return exameMat.getPergunta();
    }

    /**
     * Reads the row's key columns and delegates to the overload, which filters by the same nine
     * values.
     */
    private String pegaModelo(int row) throws Exception {
        String filialPadrao = Variaveis.filialPadrao;
        String codigoExame = modeloExames.getValueAt(row, COLUNA_EXAME).toString();
        String codigoMaterial = modeloExames.getValueAt(row, COLUNA_CODIGO_MATERIAL).toString();
        String codigoMetodo = modeloExames.getValueAt(row, COLUNA_CODIGO_METODO).toString();
        String codigoLayout = modeloExames.getValueAt(row, COLUNA_CODIGO_LAYOUT).toString();
        String idadeFim = modeloExames.getValueAt(row, COLUNA_IDADE_FIM).toString();
        String idadeIni = modeloExames.getValueAt(row, COLUNA_IDADE_INI).toString();
        String idadeFimTipo = modeloExames.getValueAt(row, COLUNA_IDADE_FIM_TIPO).toString();
        String idadeIniTipo = modeloExames.getValueAt(row, COLUNA_IDADE_INI_TIPO).toString();

        return pegaModelo(filialPadrao, codigoExame, codigoMaterial, codigoMetodo, codigoLayout, idadeFim, idadeIni, idadeFimTipo, idadeIniTipo);
    }

    /**
     * Returns the first non-empty format among the matching records. If none has text, it returns
     * the last one seen, which may be empty; with no match it returns the empty string. With
     * several non-empty matches, the set's iteration order decides which one is returned.
     */
    private String pegaModelo(String filialPadrao, String codigoExame, String codigoMaterial, String codigoMetodo, String codigoLayout, String idadeFim, String idadeIni, String idadeFimTipo, String idadeIniTipo) throws Exception {
        String formato = "";

        StringBuilder where = new StringBuilder();

        where.append(" where fil_codigo = ").append(filialPadrao);
        where.append(" and exa_codigo=").append(StringUtil.textoDBEscape(codigoExame));
        where.append(" and mco_codigo=").append(codigoMaterial);
        where.append(" and met_codigo=").append(codigoMetodo);
        where.append(" and lay_codigo = ").append(codigoLayout);
        where.append(" and ela_idadefim = ").append(idadeFim);
        where.append(" and ela_idadeini = ").append(idadeIni);
        where.append(" and ela_idadefimtipo = ").append(StringUtil.textoDBEscape(idadeFimTipo));
        where.append(" and ela_idadeinitipo = ").append(StringUtil.textoDBEscape(idadeIniTipo));

        Set<ExameLayoutMetodoBean> layout = new ExameLayoutMetodoService().load(where.toString());

        if (!layout.isEmpty()) {
            for (ExameLayoutMetodoBean exameLayoutMetodoBean : layout) {
                formato = exameLayoutMetodoBean.getFormato();
                if (!Funcoes.textoVazio(formato)) {
                    break;
                }
            }
        }
        return formato;
    }

    /**
     * Returns one link record for the row's exam, material and method with this lab, or null when
     * none exists. With several matches, the set's iteration order decides which one is returned.
     */
    private ExameMatColetaLabExternoBean pegaExameLabExt(int row) throws Exception {
        StringBuilder where = new StringBuilder();

        where.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        where.append(" and lae_codigo = ").append(codigoLabExterno);
        where.append(" and exa_codigo=").append(StringUtil.textoDBEscape(modeloExames.getValueAt(row, COLUNA_EXAME).toString()));
        where.append(" and mco_codigo=").append(modeloExames.getValueAt(row, COLUNA_CODIGO_MATERIAL));
        where.append(" and met_codigo=").append(modeloExames.getValueAt(row, COLUNA_CODIGO_METODO));

        Set<ExameMatColetaLabExternoBean> exame = new ExameMatColetaLabExternoService().load(where.toString());

        if (!exame.isEmpty()) {
            for (ExameMatColetaLabExternoBean exameMatColetaLabExterno : exame) {
                return exameMatColetaLabExterno;
            }
        }

        return null;
    }

    /**
     * Clears the code, opens the exam search and, on a pick, fills the code, loads the description
     * and the materials, then selects the material returned by the search. Cancelling the search
     * puts focus back on the code field.
     */
    private void buscaExame() {
        if (!Funcoes.textoVazio(textCodigo.getText())) {
            textCodigo.clear();
        }
        comboMaterial.grabFocus();

        Map resultado = Pesquisas.exameAMB(this,
                Variaveis.filialPadrao, false, true);
        if (resultado != null) {
            textCodigo.setText(resultado.get("exa_codigo").toString());
            int codMaterial = Integer.parseInt(resultado.get("mco_codigo").toString());
            buscaDescricaoExame();
            DadosMaterial mat;
            // Materials are matched by numeric code. If the returned material is not in the combo,
            // the selection stays as carregarMateriaisColeta left it.
            for (int i = 0; i < comboMaterial.getItemCount(); i++) {
                mat = (DadosMaterial) comboMaterial.getItemAt(i);
                if (mat.getCodigo() == codMaterial) {
                    comboMaterial.setSelectedIndex(i);
                    break;
                }
            }
            comboMaterial.grabFocus();
        } else {
            textCodigo.grabFocus();
        }
    }

    /**
     * Looks up the exam case-insensitively. When it is found, the material combo is reloaded;
     * otherwise the label shows Não cadastrado and an error message appears. This runs on every
     * focus loss of the code field, including after buscaExame fills it.
     */
    private void buscaDescricaoExame() {
        if (!Funcoes.textoVazio(textCodigo.getText())) {
            try {
                Statement st = Conexao.getStatement();
                if (st != null) {
                    ResultSet rs = Conexao.executeQuery(st, "select exa_descricao from exames where fil_codigo="
                            + Variaveis.filialPadrao + " and upper(exa_codigo)=upper('"
                            + textCodigo.getTextDB() + "')");
                    if (rs.next()) {
                        ExameUtil.carregarMateriaisColeta(textCodigo.getText(), Variaveis.filialPadrao, comboMaterial);
                        labelDescricaoExame.setText(rs.getString("exa_descricao"));
                    } else {
                        labelDescricaoExame.setText("Não cadastrado");
                        Funcoes.mensagem(this, "Exame não localizado", Funcoes.MENSAGEM_ERRO);
                        ScreenUtil.requisitarFoco(textCodigo);
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(this, "Não foi possível encontrar o exame.\n" + ex.getMessage(), ex.getStackTrace());
            }
        } else {
            labelDescricaoExame.setText("");
        }
    }

    /**
     * Retorna as tags de resultado anterior do exame separadas por ";".
     *
     * @param exame String
     * @return String, ou null se nao houver tags
     */
    private String getTags(String exame) {
        try {
            Statement st = Conexao.getStatement();
            if (st == null) {
                return null;
            }
            ResultSet rs = Conexao.executeQuery(st, "select tag_nome from tagsresultadoanterior where fil_codigo="
                    + Variaveis.filialPadrao + " and upper(exa_codigo)=upper(" + StringUtil.textoDBEscape(exame) + ")");
            StringBuilder tags = new StringBuilder();
            // The first tag is appended without a separator and the others after a semicolon, so
            // tags A, B and C give "A;B;C". No rows at all returns null.
            if (rs.next()) {
                tags.append(rs.getString("tag_nome"));
            } else {
                return null;
            }
            while (rs.next()) {
                tags.append(";").append(rs.getString("tag_nome"));
            }
            return tags.toString();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, "Não foi possível encontrar o exame.\n" + ex.getMessage(), ex.getStackTrace());
            return null;
        }
    }

    /**
     * Builds a DadosModelo holding every layout of the exam/material. For each layout it adds the
     * examelayoutmetodo rows for metodoPadrao with the same age range. A layout without such a row
     * gets one inserted through insereMetodModelo, which is not committed here. The method returns
     * null only when the layout query itself yields null.
     */
    public static DadosModelo buscaModelo(ExameMatColetaBean matBean, Integer metodoPadrao) throws Exception {
        MetodologiaVO metodo = (MetodologiaVO) new MetodologiaService().getVO(Variaveis.filialPadrao, String.valueOf(metodoPadrao));
        StringBuilder buf = new StringBuilder();
        buf.append("select a.lay_codigo, a.ela_idadeini, a.ela_idadefim, a.ela_idadeinitipo, a.ela_idadefimtipo, b.lay_descricao, a.ela_padrao, ");
        buf.append(" a.exa_codigo, a.mco_codigo, a.lay_codigo ");
        buf.append(" from examelayout a ");
        buf.append("left join layout b on a.fil_codigo = b.fil_codigo and a.lay_codigo=b.lay_codigo ");
        buf.append("where a.fil_codigo=");
        buf.append(matBean.getFilial().getCodigo());
        buf.append(" and a.exa_codigo=").append(StringUtil.textoDBEscape(matBean.getExame().getCodigo()));
        buf.append(" and a.mco_codigo=").append(matBean.getMaterial().getCodigo());
        buf.append(" order by a.lay_codigo ");

        Statement st = Conexao.getStatement();
        ResultSet rsLayout = Conexao.executeQuery(st, buf.toString());
        DadosModelo dados = null;
        // A second statement runs the per-layout method queries. Under JDBC, a new query on the
        // first statement would close the outer layout ResultSet being iterated.
        Statement stMetodos = Conexao.getStatement();
        if (rsLayout != null) {
            dados = new DadosModelo();
            while (rsLayout.next()) {
                buf.delete(0, buf.length());
                buf.append("select a.met_codigo, b.met_descricao, a.elm_formato, a.elm_mapa, a.elm_normal, a.elm_exportartexto, a.elm_dadosbrutos ");
                buf.append("from examelayoutmetodo a ");
                buf.append("left join metodologia b on a.fil_codigo = b.fil_codigo and a.met_codigo = b.met_codigo ");
                buf.append("where a.fil_codigo = ").append(matBean.getFilial().getCodigo());
                buf.append(" and a.exa_codigo=").append(StringUtil.textoDBEscape(matBean.getExame().getCodigo()));
                buf.append(" and a.mco_codigo=").append(matBean.getMaterial().getCodigo());
                buf.append(" and a.met_codigo=").append(metodoPadrao);
                buf.append(" and a.lay_codigo = ").append(rsLayout.getString("lay_codigo"));
                buf.append(" and a.ela_idadefim = ").append(rsLayout.getString("ela_idadefim"));
                buf.append(" and a.ela_idadeini = ").append(rsLayout.getString("ela_idadeini"));
                buf.append(" and a.ela_idadefimtipo = \'").append(rsLayout.getString("ela_idadefimtipo"));
                buf.append("\' and a.ela_idadeinitipo = \'").append(rsLayout.getString("ela_idadeinitipo"));
                buf.append("\' order by a.met_codigo ");

                ResultSet rsMetodos = Conexao.executeQuery(stMetodos, buf.toString());

                ArrayList<MetodoModelo> metodos = new ArrayList<MetodoModelo>();

                while (rsMetodos.next()) {
                    metodos.add(new MetodoModelo(rsMetodos.getInt("met_codigo"),
                            rsMetodos.getString("met_descricao"),
                            rsMetodos.getString("elm_formato"),
                            rsMetodos.getString("elm_mapa"),
                            rsMetodos.getString("elm_normal"),
                            rsMetodos.getString("elm_exportartexto"),
                            rsMetodos.getString("elm_dadosbrutos"), null));
                }

                // Without a matching record, one with an empty format is inserted and used. This
                // is why buscaModelo can change the database even when its result is ignored.
                if (metodos.isEmpty()) {
                    metodos.add(insereMetodModelo(metodo, rsLayout));

                }
                dados.addModelos(rsLayout.getInt("lay_codigo"), rsLayout.getString("lay_descricao"),
                        rsLayout.getInt("ela_idadeini"), rsLayout.getString("ela_idadeinitipo"),
                        rsLayout.getInt("ela_idadefim"), rsLayout.getString("ela_idadefimtipo"),
                        rsLayout.getBoolean("ela_padrao"),
                        metodos);
                rsMetodos.close();

            }
        }

        if (rsLayout != null) {
            rsLayout.close();
        }
        Conexao.fecharStatement(stMetodos);

        return dados;

    }

    /**
     * Inserts an examelayoutmetodo record with empty format, map, normal, export-text and raw-data
     * fields, with no auto-copy branches, for the layout row that rs points at. It returns the
     * matching empty MetodoModelo. rs must contain exa_codigo, mco_codigo, lay_codigo and the four
     * age columns.
     */
    public static MetodoModelo insereMetodModelo(MetodologiaVO metodologia, ResultSet rs) throws Exception {
        ExameLayoutMetodoBean bean = new ExameLayoutMetodoBean();
        FilialVO filial = new FilialVO();
        filial.setCodigo(new Integer(Variaveis.filialPadrao));
        filial.setDescricao("");
        MaterialColetaVO material = new MaterialColetaVO();
        material.setCodigo(rs.getInt("mco_codigo"));
        material.setFilial(filial);
        material.setDescricao("");
        ExameVO exame = new ExameVO();
        exame.setCodigo(rs.getString("exa_codigo"));
        exame.setFilial(filial);
        exame.setDescricao("");
        MetodologiaVO metodo = new MetodologiaVO();
        metodo.setCodigo(metodologia.getCodigo());
        metodo.setFilial(filial);
        metodo.setDescricao("");
        LayoutVO layout = new LayoutVO();
        layout.setFilial(filial);
        layout.setCodigo(rs.getInt("lay_codigo"));
        layout.setDescricao("");
        bean.setFilial(filial);
        bean.setExame(exame);
        bean.setDadosBrutos("");
        bean.setExportarTexto("");
        bean.setFormato("");
        bean.setIdadeFim(rs.getInt("ela_idadefim"));
        bean.setIdadeFimTipo(rs.getString("ela_idadefimtipo"));
        bean.setIdadeInicial(rs.getInt("ela_idadeini"));
        bean.setIdadeInicioTipo(rs.getString("ela_idadeinitipo"));
        bean.setLayout(layout);
        bean.setMatColeta(material);
        bean.setMetodologia(metodo);
        bean.setNormal("");

        new ExameLayoutMetodoService().insert(bean, null, Variaveis.filialPadrao, null);
        return new MetodoModelo(metodologia.getCodigo(), metodologia.getDescricao(), "", "", "", "", "", null);
    }

    
    /**
     * Single dispatcher for every button and menu item registered in montaListeners. Bulk menu
     * items act on checked rows; Alterar and Desmembrar act on the highlighted row.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonOpcoes) {
            // Item states are recomputed before the menu is shown, and the popup opens just above
            // the Opções button.
            validaItensOpcoes();
            Dimension dim = menuOpcoes.getPreferredSize();
            menuOpcoes.show(this.buttonOpcoes.getParent(),
                    this.buttonOpcoes.getX(),
                    this.buttonOpcoes.getY() - dim.height - 1);
        } else if (e.getSource() == itemImprimirListagem) {
            imprimirListagem();
        } else if (e.getSource() == itemDefinirPadrao) {
            // The database is changed first for the checked rows, and the grid is then patched for
            // those same rows.
            definirPadrao(getListaExamesMateriaisSelecionados());
            atualizaPadraoGrid();
        } else if (e.getSource() == itemAlterarPrazos) {
            alterarPrazos(getListaExamesMateriaisSelecionados(), prazoPadrao);
            atualizaPrazoGrid();
        } else if (e.getSource() == itemAlterarSetores) {
            // Sectors belong to the exam code, so checked rows with the same exam but different
            // materials collapse into one entry.
            alterarSetores(getListaCodigosExamesSelecionados(), setorPadrao);
            atualizaSetorGrid();
        } else if (e.getSource() == itemMarcarBloqueado || e.getSource() == itemDesmarcarBloqueado) {
            definirBloqueado(getListaExamesMateriaisSelecionados(), e.getSource() == itemMarcarBloqueado);
            atualizaBloqueioGrid(e.getSource() == itemMarcarBloqueado);

        } else if (e.getSource() == buttonPesquisar) {
            buscaExame();
        } else if (e.getSource() == buttonAlterar) {
            alterarRelacionamentoExame(false);

        } else if (e.getSource() == buttonFechar) {
            setVisible(false);

        } else if (e.getSource() == buttonOK) {
            configurarProtocolo();
        } else if (e.getSource() == buttonDesmembrar) {
            configurarDesmembrado();
        }
    }

    /**
     * Edits the split-off exams of the highlighted row in the Desmembrar dialog. On OK, all
     * examematcoletalabextdesm rows for this exam, material and lab are deleted, one row per child
     * is inserted, each write is copied to the auto-copy branches, and everything is committed.
     */
    private void configurarDesmembrado() {
        int row = tableExames.getSelectedRow();
        if (row < 0) {
            return;
        }
        Integer setor = (Integer) modeloExames.getValueAt(row, COLUNA_CODIGO_SETOR);
        Integer prazo = (Integer) modeloExames.getValueAt(row, COLUNA_CODIGO_PRAZO);
        Integer prazoLab = (Integer) modeloExames.getValueAt(row, COLUNA_PRAZO_LAB_EXT);
        String precoLab = (String) modeloExames.getValueAt(row, COLUNA_PRECO_LAB_EXT);
        Boolean bloqueado = (Boolean) modeloExames.getValueAt(row, COLUNA_BLOQUEADO);
        Boolean padrao = (Boolean) modeloExames.getValueAt(row, COLUNA_PADRAO);
        Integer metodo = (Integer) modeloExames.getValueAt(row, COLUNA_CODIGO_METODO);
        String material = (String) modeloExames.getValueAt(row, COLUNA_CODIGO_MATERIAL);
        String exameSelecionado = (String) modeloExames.getValueAt(row, 1);
        String exameRelacionado = (String) modeloExames.getValueAt(row, 4);
        String descricaoExame = (String) modeloExames.getValueAt(row, 3);

        ArrayList interfaceDesmembraLabExterno = (ArrayList) modeloExames.getValueAt(row, DESMEMBRADOS);
        Desmembrar desmembrar = new Desmembrar(this, "[" + descricaoExame + "]", true, true);
        desmembrar.setCodigoLabExterno(codigoLabExterno);
        desmembrar.setCodigoInterfaceamentoPai(-1);
        desmembrar.setExames(interfaceDesmembraLabExterno);
        desmembrar.setExamePai(exameSelecionado);
        desmembrar.setVisible(true);
        InterfaceDesmembrar filho = null;
        try {
            if (desmembrar.isOK()) {

                //Atualiza a coluna de desmembrados do grid
                ArrayList lista = desmembrar.getExames();
                // The grid column is replaced before the database writes, so after a failure the
                // grid shows the list as edited.
                modeloExames.setValueAt(lista, row, DESMEMBRADOS);

                //atualiza a tabela examematcoletalabextdesm
                Statement statement = Conexao.getStatement();
                SalvaDados salvar = new SalvaDados("examematcoletalabextdesm", SalvaDados.DELETE);
                // Automatic quoting is off, so text values must arrive already quoted; the exam
                // code in the delete goes through textoDBEscape.
                salvar.setAdicionarAspasSimplesString(false);
                salvar.setTabela("examematcoletalabextdesm");
                salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                salvar.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(exameSelecionado));
                salvar.adicionaCampo("mco_codigo", 2, false, true, material);
                salvar.adicionaCampo("lae_codigo", 2, false, true, codigoLabExterno);
                DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());

                salvar = new SalvaDados("examematcoletalabextdesm", SalvaDados.INSERT);
                for (int k = 0; k < lista.size(); k++) {
                    filho = (InterfaceDesmembrar) lista.get(k);
                    salvar.limpar();
                    salvar.setTabela("examematcoletalabextdesm");
                    salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                    
                    // exa_kodigo and mco_kodigo receive the child exam and material; exa_codigo
                    // and mco_codigo receive the parent row's exam and material.
                    salvar.adicionaCampo("exa_kodigo", 0, false, true, filho.getCodigo());
                    salvar.adicionaCampo("exa_codigo", 0, false, true, exameSelecionado);
                    
                    salvar.adicionaCampo("mco_kodigo", 2, false, true, filho.getMaterial().getCodigo());
                    salvar.adicionaCampo("mco_codigo", 2, false, true, material);

                    salvar.adicionaCampo("lae_codigo", 2, false, true, codigoLabExterno);

                    DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
                }
                Conexao.arquivaSQL();


            }



        } catch (Exception ex) {
            // filho is the child being written when the failure happened, or null if it came
            // before the loop; the handler uses it in its message.
            trataExcecaoDesmembramento(filho, ex);
        }
    }

    /**
     * Rolls back in every branch and ignores rollback errors. When the wrapped PostgreSQL SQLState
     * equals IFKNE, it shows a warning naming the child exam that must first be configured for
     * this lab. Any other failure gets the generic error dialog.
     */
    private void trataExcecaoDesmembramento(InterfaceDesmembrar filho, Exception ex) {
        if (ex.getCause() instanceof PSQLException) {
            PSQLException exception = (PSQLException) ex.getCause();
            String erroSql = exception.getSQLState();
            if (erroSql != null && erroSql.equals("IFKNE")) {
                try {
                    Conexao.anulaSQL();
                } catch (Exception e) {
                }
                StringBuilder msg = new StringBuilder();
                msg.append("Exame adicionado como desmembrado: [").append(filho.getCodigo()).append("], deve ser configurado para o laboratório externo: [").append(codigoLabExterno).append("] antes de ser associado.");
                Funcoes.mensagem(Laboratorio.getInstancia(), msg.toString(), Funcoes.MENSAGEM_AVISO);


            } else {
                try {
                    Conexao.anulaSQL();
                } catch (Exception e) {
                }
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            }
        } else {
            try {
                Conexao.anulaSQL();
            } catch (Exception e) {
            }
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }

    }

    /**
     * Marks every checked row as default in the grid only; the database was already changed by
     * definirPadrao.
     */
    private void atualizaPadraoGrid() {
        for (int i = 0; i < modeloExames.getRowCount(); i++) {
            if ((Boolean) modeloExames.getValueAt(i, COLUNA_SELECAO)) {
                modeloExames.setValueAt(true, i, COLUNA_PADRAO);
            }
        }
        atualizaDetalhes();
    }

    /**
     * Sets the Blocked flag of every checked row to the chosen value and refreshes the details
     * panel in case the highlighted row changed.
     */
    private void atualizaBloqueioGrid(boolean bloquear) {
        for (int i = 0; i < modeloExames.getRowCount(); i++) {
            if ((Boolean) modeloExames.getValueAt(i, COLUNA_SELECAO)) {
                modeloExames.setValueAt(bloquear, i, COLUNA_BLOQUEADO);
            }
        }
        atualizaDetalhes();
    }

    /**
     * Takes the default term when it is set and non-zero, and otherwise the term code of the
     * highlighted row. The chosen term is then copied into every checked row.
     */
    private void atualizaPrazoGrid() {
        PrazoEntregaVO prazoVO = null;
        Integer codigoPrazo = null;
        if (prazoPadrao != null && prazoPadrao != 0) {
            codigoPrazo = prazoPadrao;
        } else {
            codigoPrazo = (Integer) modeloExames.getValueAt(tableExames.getSelectedRow(), COLUNA_CODIGO_PRAZO);
        }
        try {
            prazoVO = (PrazoEntregaVO) new PrazoEntregaService().getVO(Variaveis.filialPadrao, Integer.toString(codigoPrazo));
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar as informações do prazo de entrega.\n" + e.getMessage(), e.getStackTrace());
            return;
        }
        for (int i = 0; i < modeloExames.getRowCount(); i++) {
            if ((Boolean) modeloExames.getValueAt(i, COLUNA_SELECAO)) {
                modeloExames.setValueAt(prazoVO.getCodigo(), i, COLUNA_CODIGO_PRAZO);
                modeloExames.setValueAt(prazoVO.getDescricao(), i, COLUNA_PRAZO);
            }
        }
        atualizaDetalhes();
    }

    /**
     * Same rule as atualizaPrazoGrid applied to the sector: the default sector first, otherwise
     * the highlighted row's sector code, copied into every checked row.
     */
    private void atualizaSetorGrid() {
        SetorVO setorVO = null;
        Integer codigoSetor = null;
        if (setorPadrao != null && setorPadrao != 0) {
            codigoSetor = setorPadrao;
        } else {
            codigoSetor = (Integer) modeloExames.getValueAt(tableExames.getSelectedRow(), COLUNA_CODIGO_SETOR);
        }

        try {
            setorVO = (SetorVO) new SetorService().getVO(Variaveis.filialPadrao, Integer.toString(codigoSetor));
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar as informações do setor.\n" + e.getMessage(), e.getStackTrace());
            return;
        }
        for (int i = 0; i < modeloExames.getRowCount(); i++) {
            if ((Boolean) modeloExames.getValueAt(i, COLUNA_SELECAO)) {
                modeloExames.setValueAt(setorVO.getCodigo(), i, COLUNA_CODIGO_SETOR);
                modeloExames.setValueAt(setorVO.getDescricao(), i, COLUNA_SETOR);
            }
        }
        atualizaDetalhes();
    }

    /**
     * The sector and term items need at least one checked row and a non-zero default from the
     * parameters. Definir padrão needs only a checked row. The print and block items are not
     * touched here.
     */
    private void validaItensOpcoes() {
        boolean enabled = getListaCodigosExamesSelecionados().size() > 0;
        if (setorPadrao != null && setorPadrao != 0) {
            itemAlterarSetores.setEnabled(enabled);
        } else {
            itemAlterarSetores.setEnabled(false);
        }
        if (prazoPadrao != null && prazoPadrao != 0) {
            itemAlterarPrazos.setEnabled(enabled);
        } else {
            itemAlterarPrazos.setEnabled(false);
        }

        itemDefinirPadrao.setEnabled(enabled);
    }

    /**
     * Makes this lab the default for each checked exam/material. The first failure rolls back,
     * shows the error and stops; otherwise a single commit runs at the end.
     */
    private void definirPadrao(HashSet<ExameMatColetaVO> listaExameMaterial) {
        ParametrosGerais.getCopiaExame();
        ExameMatColetaLabExternoService serviceExameMaterialLabExterno = new ExameMatColetaLabExternoService();
        for (ExameMatColetaVO exameMaterial : listaExameMaterial) {
            try {
                serviceExameMaterialLabExterno.setLaboratorioExternoPadraoExameMaterial(exameMaterial, Integer.parseInt(codigoLabExterno),
                        Variaveis.filialPadrao, ParametrosGerais.getCopiaExame());
            } catch (Exception e) {
                try {
                    Conexao.anulaSQL();
                } catch (SQLException e2) {
                }
                ErrorLogger.mostraMensagem(this, "Não foi possível definir o laboratório externo padrão do exame.\n" + e.getMessage(), e.getStackTrace());
                return;
            }
        }
        try {
            Conexao.arquivaSQL();
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível commitar as alterações.\n" + e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Sets or clears the blocked flag of this lab's link for each checked exam/material. The first
     * failure rolls back and stops; otherwise it commits once.
     */
    private void definirBloqueado(HashSet<ExameMatColetaVO> listaExameMaterial, boolean situacao) {
        ParametrosGerais.getCopiaExame();
        ExameMatColetaLabExternoService serviceExameMaterialLabExterno = new ExameMatColetaLabExternoService();
        for (ExameMatColetaVO exameMaterial : listaExameMaterial) {
            try {
                serviceExameMaterialLabExterno.setMudarSituacaoBloqueadoLaboratorioExterno(exameMaterial, Integer.parseInt(codigoLabExterno), situacao,
                        Variaveis.filialPadrao, ParametrosGerais.getCopiaExame());
            } catch (Exception e) {
                try {
                    Conexao.anulaSQL();
                } catch (SQLException e2) {
                }
                ErrorLogger.mostraMensagem(this, "Erro ao alterar a situação do exame.\n" + e.getMessage(), e.getStackTrace());
                return;
            }
        }
        try {
            Conexao.arquivaSQL();
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível finalizar as alterações.\n" + e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Changes the delivery term of each exam/material and commits once at the end. An empty or
     * null set returns at once.
     */
    private void alterarPrazos(HashSet<ExameMatColetaVO> listaExameMaterial, Integer prazo) {
        if (listaExameMaterial == null || listaExameMaterial.size() == 0) {
            return;
        }
        String filiaisAutoCopia = ParametrosGerais.getCopiaExame();
        ExameMatColetaService serviceExameMaterial = new ExameMatColetaService();
        for (ExameMatColetaVO exameMaterial : listaExameMaterial) {
            try {
                // With a null or zero term, the exam's own term is looked up. Once found, it is
                // kept in prazo, so later items skip the lookup and reuse it. For example, with
                // items A then B, if A's own term is 7, B is also set to 7.
                if (prazo == null || prazo == 0) {
                    StringBuilder buf = new StringBuilder();
                    buf.append(" select  mt.prz_codigo  from exames ex ");
                    buf.append(" join examematcoleta mt on ex.fil_codigo = mt.fil_codigo and ex.exa_codigo = mt.exa_codigo ");
                    buf.append(" where ex.fil_codigo = ").append(exameMaterial.getExame().getFilial().getCodigo().toString());
                    buf.append(" and ex.exa_codigo = ").append(StringUtil.textoDBEscape(exameMaterial.getExame().getCodigo()));
                    buf.append(" and mt.mco_codigo = ").append(exameMaterial.getMaterial().getCodigo().toString());
                    buf.append("  ");
                    buf.append("  ");

                    Statement st = Conexao.getStatement();
                    PrazoEntregaVO prazoVO = null;
                    try {
                        ResultSet rsExame = Conexao.executeQuery(st, buf.toString());

                        if (rsExame.next()) {
                            prazoVO = (PrazoEntregaVO) new PrazoEntregaService().getVO(Variaveis.filialPadrao, String.valueOf(rsExame.getInt("prz_codigo")));
                        }

                    } catch (Exception e1) {
                        // Lookup failures are only printed, and prazo keeps whatever value it had.
                        e1.printStackTrace();
                    }

                    if (prazoVO != null) {
                        prazo = prazoVO.getCodigo();
                    }
                }

                // The first failing update rolls back, shows the error and stops the loop without
                // committing.
                serviceExameMaterial.alteraPrazoExameMaterial(exameMaterial, prazo, filiaisAutoCopia);
            } catch (Exception e) {
                try {
                    Conexao.anulaSQL();
                } catch (SQLException e2) {
                }
                ErrorLogger.mostraMensagem(this, "Não foi possível alterar o prazo do exame.\n" + e.getMessage(), e.getStackTrace());
                return;
            }
        }
        try {
            Conexao.arquivaSQL();
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível commitar as alterações.\n" + e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Single-item version of alterarPrazos with no fallback lookup. It rolls back on failure and
     * otherwise commits immediately.
     */
    private void alterarPrazo(ExameMatColetaVO exameMatVO, Integer prazo) {
        String filiaisAutoCopia = ParametrosGerais.getCopiaExame();
        ExameMatColetaService serviceExameMaterial = new ExameMatColetaService();
        try {
            serviceExameMaterial.alteraPrazoExameMaterial(exameMatVO, prazo, filiaisAutoCopia);
        } catch (Exception e) {
            try {
                Conexao.anulaSQL();
            } catch (SQLException e2) {
            }
            ErrorLogger.mostraMensagem(this, "Não foi possível alterar o prazo do exame.\n" + e.getMessage(), e.getStackTrace());
            return;
        }
        try {
            Conexao.arquivaSQL();
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível commitar as alterações.\n" + e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Replaces the default sector of each exam in three passes. First it resolves the sector and
     * finds a previous default. Then it removes the default flag from every exam. Finally it
     * deletes and reinserts the sector link per exam, and it commits once at the end.
     */
    private void alterarSetores(HashSet<String> lista, Integer setor) {
        if (lista == null || lista.size() == 0) {
            return;
        }
        String filiaisAutoCopia = ParametrosGerais.getCopiaExame();
        ExameSetorService serviceExameSetor = new ExameSetorService();
        ExameSetorVO setorPadraoAnterior = null;
        // As in alterarPrazos, a null or zero setor is resolved from the first exam's sector and
        // then kept for the following exams. setorPadraoAnterior keeps the last previous default
        // found across all exams.
        for (String exame : lista) {

            ArrayList<ExameSetorVO> listaSetoresExame = null;
            if (setor == null || setor == 0) {
                StringBuilder buf = new StringBuilder();
                buf.append(" select st.set_codigo from exames ex ");
                buf.append(" join examesetor st on st.fil_codigo = ex.fil_codigo and st.exa_codigo = ex.exa_Codigo  ");
                buf.append(" where ex.fil_codigo = ").append(Variaveis.filialPadrao);
                buf.append(" and ex.exa_codigo = ").append(StringUtil.textoDBEscape(exame));
                buf.append("  ");
                buf.append("  ");

                Statement st = Conexao.getStatement();
                SetorVO setorVo = null;
                try {
                    ResultSet rsExame = Conexao.executeQuery(st, buf.toString());

                    if (rsExame.next()) {
                        setorVo = (SetorVO) new SetorService().getVO(Variaveis.filialPadrao, String.valueOf(rsExame.getInt("set_codigo")));

                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                if (setorVo != null) {
                    setor = setorVo.getCodigo();
                }
            }

            Map<String, Object> chaves = new HashMap<String, Object>();
            chaves.put("fil_codigo", Variaveis.filialPadrao);
            chaves.put("exa_codigo", exame);
            try {
                listaSetoresExame = serviceExameSetor.getSetoresExameVO(chaves);
            } catch (Exception e2) {
                ErrorLogger.mostraMensagem(this, "Não foi possível carregar os setores do exame.\n" + e2.getMessage(), e2.getStackTrace());
                return;
            }
            // The first sector marked as default supplies the print flags copied into the new
            // link.
            for (ExameSetorVO exaVO : listaSetoresExame) {
                if (exaVO.getPadrao()) {
                    setorPadraoAnterior = exaVO;
                    break;
                }
            }
        }
        try {


            // Default flags are removed for every exam before any insert, so a failure here leaves
            // all exams unchanged after the rollback.
            for (String exame : lista) {
                serviceExameSetor.removeSetorPadraoExame(Variaveis.filialPadrao, exame, filiaisAutoCopia);
            }


        } catch (SQLException e) {
            try {
                Conexao.anulaSQL();
            } catch (SQLException e2) {
            }
            ErrorLogger.mostraMensagem(this, "Não foi possível remover o setor padrão do exame.\n" + e.getMessage(), e.getStackTrace());
            return;
        }


        for (String exame : lista) {
            FilialVO filialVO = new FilialVO();
            filialVO.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
            ExameVO exameVO = new ExameVO();
            exameVO.setFilial(filialVO);
            exameVO.setCodigo(exame);

            SetorVO setorVO = new SetorVO();
            setorVO.setFilial(filialVO);
            setorVO.setCodigo(setor);


            ExameSetorBean exameBean = new ExameSetorBean();
            exameBean.setFilial(filialVO);
            exameBean.setExame(exameVO);

            // Without a previous default, the new link is made the default with all three print
            // flags off.
            if (setorPadraoAnterior != null) {
                exameBean.setImprimirEtqColeta(setorPadraoAnterior.getImprimirEtqColeta());
                exameBean.setImprimirEtqTriagem(setorPadraoAnterior.getImprimirEtqTriagem());
                exameBean.setImprimirMapa(setorPadraoAnterior.getImprimirMapa());
                exameBean.setPadrao(setorPadraoAnterior.getPadrao());
            } else {
                exameBean.setImprimirEtqColeta(false);
                exameBean.setImprimirEtqTriagem(false);
                exameBean.setImprimirMapa(false);
                exameBean.setPadrao(true);

            }
            exameBean.setSetor(setorVO);

            try {
                serviceExameSetor.delete(exameBean, 2, Variaveis.filialPadrao, filiaisAutoCopia);
                serviceExameSetor.insert(exameBean, 0, Variaveis.filialPadrao, filiaisAutoCopia);
            } catch (Exception e) {
                try {
                    Conexao.anulaSQL();
                } catch (SQLException e2) {
                }
                ErrorLogger.mostraMensagem(this, "Não foi possível inserir o setor padrão do exame.\n" + e.getMessage(), e.getStackTrace());
                return;
            }
        }
        // Reached only when every exam was written; each earlier failure rolls back and returns.
        try {
            Conexao.arquivaSQL();
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível commitar as alterações.\n" + e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Single-exam version of alterarSetores. It keeps the previous default's print flags, removes
     * the default flag, deletes and reinserts the sector link and commits; each failure rolls back
     * and returns.
     */
    private void alterarSetor(ExameMatColetaVO exameMatVO, Integer setor) {
        String filiaisAutoCopia = ParametrosGerais.getCopiaExame();
        ExameSetorService serviceExameSetor = new ExameSetorService();
        ExameSetorVO setorPadraoAnterior = null;
        ArrayList<ExameSetorVO> listaSetoresExame = null;
        Map<String, Object> chaves = new HashMap<String, Object>();
        chaves.put("fil_codigo", Variaveis.filialPadrao);
        chaves.put("exa_codigo", exameMatVO.getExame().getCodigo());
        try {
            listaSetoresExame = serviceExameSetor.getSetoresExameVO(chaves);
        } catch (Exception e2) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar os setores do exame.\n" + e2.getMessage(), e2.getStackTrace());
            return;
        }
        // Only the first default found is used; with no default, the new link gets the defaults
        // set below.
        for (ExameSetorVO exaVO : listaSetoresExame) {
            if (exaVO.getPadrao()) {
                setorPadraoAnterior = exaVO;
                break;
            }
        }
        try {
            serviceExameSetor.removeSetorPadraoExame(Variaveis.filialPadrao, exameMatVO.getExame().getCodigo(), filiaisAutoCopia);
        } catch (SQLException e) {
            try {
                Conexao.anulaSQL();
            } catch (SQLException e2) {
            }
            ErrorLogger.mostraMensagem(this, "Não foi possível remover o setor padrão do exame.\n" + e.getMessage(), e.getStackTrace());
            return;
        }

        FilialVO filialVO2 = new FilialVO();
        filialVO2.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
        ExameVO exameVO = new ExameVO();
        exameVO.setFilial(filialVO2);
        exameVO.setCodigo(exameMatVO.getExame().getCodigo());

        SetorVO setorVO = new SetorVO();
        setorVO.setFilial(filialVO2);
        setorVO.setCodigo(setor);


        ExameSetorBean exameBean = new ExameSetorBean();
        exameBean.setFilial(filialVO2);
        exameBean.setExame(exameVO);

        if (setorPadraoAnterior != null) {
            exameBean.setImprimirEtqColeta(setorPadraoAnterior.getImprimirEtqColeta());
            exameBean.setImprimirEtqTriagem(setorPadraoAnterior.getImprimirEtqTriagem());
            exameBean.setImprimirMapa(setorPadraoAnterior.getImprimirMapa());
            exameBean.setPadrao(setorPadraoAnterior.getPadrao());
        } else {
            exameBean.setImprimirEtqColeta(false);
            exameBean.setImprimirEtqTriagem(false);
            exameBean.setImprimirMapa(false);
            exameBean.setPadrao(true);

        }
        exameBean.setSetor(setorVO);

        try {
            serviceExameSetor.delete(exameBean, 2, Variaveis.filialPadrao, filiaisAutoCopia);
            serviceExameSetor.insert(exameBean, 0, Variaveis.filialPadrao, filiaisAutoCopia);
        } catch (Exception e) {
            try {
                Conexao.anulaSQL();
            } catch (SQLException e2) {
            }
            ErrorLogger.mostraMensagem(this, "Não foi possível inserir o setor padrão do exame.\n" + e.getMessage(), e.getStackTrace());
            return;
        }
        try {
            Conexao.arquivaSQL();
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível commitar as alterações.\n" + e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Returns the distinct exam codes of the checked rows; rows that differ only in material give
     * one entry.
     */
    private HashSet<String> getListaCodigosExamesSelecionados() {
        HashSet<String> listaRetorno = new HashSet<String>();
        for (int i = 0; i < modeloExames.getRowCount(); i++) {
            if ((Boolean) modeloExames.getValueAt(i, COLUNA_SELECAO)) {
                listaRetorno.add(modeloExames.getValueAt(i, COLUNA_EXAME).toString());
            }
        }
        return listaRetorno;
    }

    /**
     * Builds one key-only VO per checked row. Whether duplicates collapse depends on
     * ExameMatColetaVO's equals and hashCode.
     */
    private HashSet<ExameMatColetaVO> getListaExamesMateriaisSelecionados() {

        FilialVO filialVO = new FilialVO();
        filialVO.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
        HashSet<ExameMatColetaVO> listaRetorno = new HashSet<ExameMatColetaVO>();
        for (int i = 0; i < modeloExames.getRowCount(); i++) {
            if ((Boolean) modeloExames.getValueAt(i, COLUNA_SELECAO)) {
                listaRetorno.add(getExameMatColetaVO(i));
            }
        }
        return listaRetorno;
    }

    /**
     * Runs the supported-exams report for this lab and shows it in a temporary modal dialog owned
     * by the main window.
     */
    private void imprimirListagem() {
        RelatorioExamesApoiados relatorio = new RelatorioExamesApoiados();
        relatorio.imprimirPressionado(Integer.valueOf(Integer.parseInt(codigoLabExterno)));
        JDialog aux = new JDialog(Laboratorio.getInstancia(), "Listagem dos exames configurados para apoio", true);
        aux.setSize(700, 600);
        aux.setContentPane(relatorio);
        ScreenUtil.centralizar(aux);
        aux.setVisible(true);
    }

    /**
     * Runs the protocol configurator again for an existing link, preloading its stored XML. On
     * confirmation it asks for price and term, rewrites the link by delete and insert using the
     * given method, updates the requirement flags and commits. It returns the configurator XML, or
     * null when cancelled or when no configurator exists.
     */
    private String configurarProtocoloLaudo(String exame, Protocolo protocolo, String material, String codigoLabExterno, Integer metodoPadrao, Integer setorPadrao, Integer prazoPadrao) {

        if (Funcoes.textoVazio(exame)) {
            Funcoes.mensagem(this, "O exame deve ser informado.", Funcoes.MENSAGEM_AVISO);
            return null;
        }

        AbstractConfigurador c = FabricaConfigurador.novoConfigurador(this, protocolo, codigoLabExterno);
        Set listaRecipientes = null;
        ExameMatColetaLabExternoBean exaMatLabExterno = null;

        ExameMatColetaBean exaMat = null;
        if (exaMat == null) {
            try {
                Map<String, Object> chaves = new HashMap<String, Object>();
                chaves.put("fil_codigo", Variaveis.filialPadrao);
                chaves.put("exa_codigo", exame);
                chaves.put("mco_codigo", material);
                chaves.put("lae_codigo", codigoLabExterno);

                // The link is read through the DAO by branch, exam, material and lab; the method
                // is not part of this key.
                exaMatLabExterno = (ExameMatColetaLabExternoBean) new ExameMatColetaLabExternoDao().getBean(chaves);


                // The exam/material is loaded using the keys stored on the link record, not the
                // method parameters.
                exaMat = (ExameMatColetaBean) new ExameMatColetaService().getBean(exaMatLabExterno.getFilial().getCodigo().toString(), exaMatLabExterno.getExame().getCodigo(), exaMatLabExterno.getMatColeta().getCodigo().toString());

                StringBuilder buf = new StringBuilder();
                buf.append("where fil_codigo = '").append(exaMat.getFilial().getCodigo()).append("'");
                buf.append("  and exa_codigo = ").append(StringUtil.textoDBEscape(exaMat.getExame().getCodigo()));
                buf.append("  and mco_codigo = ").append(material);

                listaRecipientes = new RecipienteColetaService().load(buf.toString());

            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            }
        }

        //Configurar recipientes
        if (c != null && exaMat.getXmlLabExterno() != null) {
            Map<String, String> recipientes = new HashMap();
            if (listaRecipientes != null) {

                Iterator<RecipienteColetaBean> listaInterator = listaRecipientes.iterator();
                while (listaInterator.hasNext()) {
                    RecipienteColetaBean rec = listaInterator.next();
                    if (rec != null && rec.getRecipiente() != null) {
                        recipientes.put(rec.getRecipiente().getCodigo().toString(), rec.getRecipiente().getDescricao());
                    }
                }

                c.setRecipientes(recipientes);
            }
        }
        // Preloads the stored XML so that the configurator opens on the current configuration.
        if (exaMatLabExterno != null && (!Funcoes.textoVazio(exaMatLabExterno.getXmlLabExterno()))) {
            c.setXML(exaMatLabExterno.getXmlLabExterno());
        }


        if (c != null) {
            c.setVisible(true);
            if (c.getOK()) {
                //Guarda requisitos do exame, se falso, mantem obrigatorio
                boolean exigirJejum = exaMat.isSolicitarJejum();
                boolean exigirDUM = exaMat.isObrigaDum();
                boolean exigirPeso = exaMat.isObrigaPeso();
                boolean exigirAltura = exaMat.isObrigaAltura();
                boolean exigirVolume = exaMat.isObrigaVolume();
                boolean exigirTempoDiurese = exaMat.isObrigaTempoDiurese();
                boolean exigirMedicamento = exaMat.isObrigaMedicamento();

                //se o protocolo exigir, altera o exigir
                if (c.exigeAltura() && !exaMat.isObrigaAltura()) {
                    exigirAltura = c.exigeAltura();
                }
                if (c.exigePeso() && !exaMat.isObrigaPeso()) {
                    exigirPeso = c.exigePeso();
                }
                if (c.exigeTempoDiurese() && !exaMat.isObrigaTempoDiurese()) {
                    exigirTempoDiurese = c.exigeTempoDiurese();
                }
                if (c.exigeVolumeDiurese() && !exaMat.isObrigaVolume()) {
                    exigirVolume = c.exigeVolumeDiurese();

                }
                if (c.exigeJejum() && !exaMat.isSolicitarJejum()) {
                    exigirJejum = c.exigeJejum();

                }
                if (c.exigeDUM() && !exaMat.isObrigaDum()) {
                    exigirDUM = c.exigeDUM();

                }
                if (c.exigeMedicamento() && !exaMat.isObrigaMedicamento()) {
                    exigirMedicamento = c.exigeMedicamento();

                }
                ConfiguracaoPrecoPrazo configuraPrecoPrazo = ConfiguracaoPrecoPrazo.novaInstancia(this,
                        "Informe o preço e prazo");

                if (configuraPrecoPrazo != null) {

                    configuraPrecoPrazo.setVisible(true);
                    if (configuraPrecoPrazo.getOK()) {
                        try {
                            SetorVO setor = (SetorVO) new SetorService().getVO(Variaveis.filialPadrao, String.valueOf(setorPadrao));
                            PrazoEntregaVO prazo = (PrazoEntregaVO) new PrazoEntregaService().getVO(Variaveis.filialPadrao, String.valueOf(prazoPadrao));
                            Boolean examePadrao = Boolean.TRUE;
                            examePadrao = verificaExamePadrao(exaMat.getExame().getCodigo(), exaMat.getMaterial().getCodigo(), this.codigoLabExterno);

                            Integer prazoLabExt = Funcoes.isNumeric(configuraPrecoPrazo.getPrazo()) ? Integer.parseInt(configuraPrecoPrazo.getPrazo()) : 0;
                            Double precoLabExt = Funcoes.isNumeric(configuraPrecoPrazo.getPreco()) ? Double.parseDouble(configuraPrecoPrazo.getPreco())
                                    : new Double("0");

                            // Called only for its effect of inserting missing layout/method
                            // records; the returned model is not used.
                            buscaModelo(exaMat, metodoPadrao);
                            insereExameMatLabExterno(exaMat, c.getXML(), prazoLabExt, precoLabExt, examePadrao, metodoPadrao, this.codigoLabExterno);

                            new ExameMatColetaService().atualizaCamposObrigatoriosExameMaterial(exaMat, ParametrosGerais.getCopiaExame(),
                                    exigirAltura, exigirPeso, exigirTempoDiurese, exigirJejum, exigirDUM, exigirMedicamento);

                            Conexao.arquivaSQL();

                        } catch (Exception e) {
                            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
                        }


                    }
                }
                // The requirement flags are saved again whenever the configurator was confirmed,
                // including when the price/term dialog was cancelled.
                try {
                    new ExameMatColetaService().atualizaCamposObrigatoriosExameMaterial(exaMat, ParametrosGerais.getCopiaExame(),
                            exigirAltura, exigirPeso, exigirTempoDiurese, exigirJejum, exigirDUM, exigirMedicamento);

                    Conexao.arquivaSQL();
                } catch (SQLException e) {
                    ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
                }

                // Returns the configurator XML after the save attempts, even if one of them failed
                // and showed an error.
                return c.getXML();
            }
        }
        return null;


    }

    /**
     * Opens the edit dialog for the highlighted row and applies each change through its own path.
     * Sector and term go through alterarSetores and alterarPrazos only when their codes changed.
     * The link record goes through atualizaExameMatLabExterno only when layout, blocked, default,
     * external term or price changed. Finally the row is patched.
     */
    private String alterarRelacionamentoExame(boolean isAlterandoLayout) {
        int row = tableExames.getSelectedRow();
        if (row < 0) {
            return null;
        }
        Integer setor = (Integer) modeloExames.getValueAt(row, COLUNA_CODIGO_SETOR);
        Integer prazo = (Integer) modeloExames.getValueAt(row, COLUNA_CODIGO_PRAZO);
        Integer prazoLab = (Integer) modeloExames.getValueAt(row, COLUNA_PRAZO_LAB_EXT);
        String precoLab = (String) modeloExames.getValueAt(row, COLUNA_PRECO_LAB_EXT);
        Boolean bloqueado = (Boolean) modeloExames.getValueAt(row, COLUNA_BLOQUEADO);
        Boolean padrao = (Boolean) modeloExames.getValueAt(row, COLUNA_PADRAO);
        Integer metodo = (Integer) modeloExames.getValueAt(row, COLUNA_CODIGO_METODO);
        String material = (String) modeloExames.getValueAt(row, COLUNA_CODIGO_MATERIAL);
        String exameSelecionado = (String) modeloExames.getValueAt(row, 1);
        String exameRelacionado = (String) modeloExames.getValueAt(row, 4);
        String xmlLabExterno = (String) modeloExames.getValueAt(row, COLUNA_XMLLABEXTERNO);


        EditarRelacionamentoExame janelaEdicao = EditarRelacionamentoExame.novaInstancia(this);
        janelaEdicao.setDados(exameRelacionado, exameSelecionado, setor, prazo, prazoLab, precoLab, bloqueado, padrao, metodo, codigoLabExterno, material, protocolo);
        janelaEdicao.abrirRelacionamento(isAlterandoLayout);
        janelaEdicao.setVisible(true);

        // Cancelling the dialog returns null and leaves both the row and the database untouched.
        if (janelaEdicao.getOK()) {
            SetorVO novoSetor = janelaEdicao.getSetor();
            PrazoEntregaVO novoPrazo = janelaEdicao.getPrazo();
            Integer novoPrazoLab = janelaEdicao.getPrazoLabExterno();
            String novoPrecoLab = janelaEdicao.getPrecoLabExterno();
            boolean novoBloqueado = janelaEdicao.getBloqueado();
            boolean novoPadrao = janelaEdicao.getPadrao();


            ExameMatColetaVO exaMatColVo = getExameMatColetaVO(row);
            // Compares sector codes as ints; the old sector read from the row is 0 when the exam
            // had no default sector.
            if (novoSetor.getCodigo().intValue() != setor.intValue()) {
                HashSet<String> exame = new HashSet<String>();
                exame.add(modeloExames.getValueAt(row, COLUNA_EXAME).toString());

                alterarSetores(exame, novoSetor.getCodigo());
            }
            if (novoPrazo.getCodigo().intValue() != prazo.intValue()) {
                HashSet<ExameMatColetaVO> exame = new HashSet<ExameMatColetaVO>();
                exame.add(exaMatColVo);
                alterarPrazos(exame, novoPrazo.getCodigo());
            }
            AbstractConfigurador c = FabricaConfigurador.novoConfigurador(this, protocolo, codigoLabExterno);
            String xml = c != null ? c.getXML() : null;
            boolean naoHaOutroLabExterno = false;
            // The price is compared as text, ignoring case. For example, "10.00" against "10,00"
            // counts as a change and triggers an update.
            if ((isAlterandoLayout || novoBloqueado != bloqueado.booleanValue() || novoPadrao != padrao.booleanValue())
                    || (novoPrazoLab != prazoLab.intValue() || !novoPrecoLab.equalsIgnoreCase(precoLab))) {
                naoHaOutroLabExterno = atualizaExameMatLabExterno(xmlLabExterno,
                        modeloExames.getValueAt(row, 1).toString(),
                        Integer.parseInt(modeloExames.getValueAt(row, COLUNA_CODIGO_MATERIAL).toString()),
                        novoPrazoLab,
                        Double.parseDouble(Funcoes.limpaDecimal(novoPrecoLab)),
                        novoPadrao,
                        novoBloqueado,
                        novoPadrao != padrao.booleanValue());
            }


            // The Relacionado text is taken from the dialog's XML: first descricao, then
            // descricao-exame, then the previous text.
            xml = janelaEdicao.getXML();
            String nomeExameApoio = "";
            if (!Funcoes.textoVazio(xml)) {
                if (xml != null && xml.contains("descricao")) {
                    nomeExameApoio = StringUtil.getValor(xml, "descricao");
                }

            }
            if (Funcoes.textoVazio(nomeExameApoio)) {
                if (xml != null && xml.contains("descricao-exame")) {
                    nomeExameApoio = StringUtil.getValor(xml, "descricao-exame");
                }
            }

            if (Funcoes.textoVazio(nomeExameApoio)) {
                nomeExameApoio = exameRelacionado;
            }

            modeloExames.setValueAt(novoSetor.getCodigo(), row, COLUNA_CODIGO_SETOR);
            modeloExames.setValueAt(novoSetor.getDescricao(), row, COLUNA_SETOR);

            modeloExames.setValueAt(novoPrazo.getCodigo(), row, COLUNA_CODIGO_PRAZO);
            modeloExames.setValueAt(novoPrazo.getDescricao(), row, COLUNA_PRAZO);

            modeloExames.setValueAt(nomeExameApoio, row, COLUNA_RELACIONADO);
            modeloExames.setValueAt(novoPrazoLab, row, COLUNA_PRAZO_LAB_EXT);
            modeloExames.setValueAt(novoPrecoLab, row, COLUNA_PRECO_LAB_EXT);


            // When the default-lab check returned true, the Blocked column is forced on regardless
            // of the dialog's choice.
            modeloExames.setValueAt(naoHaOutroLabExterno ? true : novoBloqueado, row, COLUNA_BLOQUEADO);
            modeloExames.setValueAt(novoPadrao, row, COLUNA_PADRAO);

            atualizaDetalhes();
            return xml;
        }
        return null;
    }

    /**
     * Builds a key-only VO from the row's exam code and material code; the material code must be
     * numeric.
     */
    private ExameMatColetaVO getExameMatColetaVO(int row) {
        FilialVO filialVO = new FilialVO();
        filialVO.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
        ExameVO exameVO = new ExameVO();
        exameVO.setFilial(filialVO);
        exameVO.setCodigo(modeloExames.getValueAt(row, COLUNA_EXAME).toString());

        MaterialColetaVO materialVO = new MaterialColetaVO();
        materialVO.setFilial(filialVO);
        materialVO.setCodigo(Integer.parseInt(modeloExames.getValueAt(row, COLUNA_CODIGO_MATERIAL).toString()));

        ExameMatColetaVO exameMaterialVO = new ExameMatColetaVO();
        exameMaterialVO.setFilial(filialVO);
        exameMaterialVO.setExame(exameVO);
        exameMaterialVO.setMaterial(materialVO);
        return exameMaterialVO;
    }

    /**
     * Selects any existing text when the code field gains focus, so typing replaces it.
     */
    public void focusGained(FocusEvent e) {
        if (e.getSource() == textCodigo && textCodigo.getText().length() > 0) {
            textCodigo.selectAll();
        }
    }

    /**
     * Leaving the code field looks up the exam and reloads the materials, which also updates the
     * description label.
     */
    public void focusLost(FocusEvent e) {
        if (e.getSource() == textCodigo) {
            buscaDescricaoExame();
        }
    }

    /**
     * Lets the user pick a source layout through ExameMatCol.pesquisaLayout and copies its format
     * onto the row's layout record. Cancelling the search leaves codigo empty, so nothing is
     * written. Errors roll back and show a message.
     */
    public void copiaLaudo(int selectedRow) {
        //Pesquisa o layout de origem
        Map resultado = ExameMatCol.pesquisaLayout(this);
        String codigo = "";
        String material = "";
        String metodo = "";
        String layout = "";
        String idadeIni = "";
        String idadeIniTipo = "";
        String idadeFim = "";
        String idadeFimTipo = "";



        // The search result must contain all eight keys read here; they identify the source
        // examelayoutmetodo record.
        if (resultado != null) {
            codigo = resultado.get("exa_codigo").toString();
            material = resultado.get("mco_codigo").toString();
            layout = resultado.get("lay_codigo").toString();
            idadeIni = resultado.get("ela_idadeini").toString();
            idadeIniTipo = resultado.get("ela_idadeinitipo").toString();
            idadeFim = resultado.get("ela_idadefim").toString();
            idadeFimTipo = resultado.get("ela_idadefimtipo").toString();
            metodo = resultado.get("met_codigo").toString();


        }
        if (!Funcoes.textoVazio(codigo)) {
            try {
                salvaCopiaModelo(selectedRow, codigo, material, metodo, layout, idadeIni, idadeIniTipo, idadeFim, idadeFimTipo);
            } catch (Exception e) {
                try {
                    Conexao.anulaSQL();
                } catch (SQLException e1) {
                }
                ErrorLogger.mostraMensagem(this, "Não foi possível copiar modelo" + e.getMessage(), e.getStackTrace());
            }
        }


    }

    private void salvaCopiaModelo(int row, String codigoExame, String material, String metodo, String layout,
            String idadeIni, String idadeIniTipo, String idadeFim, String idadeFimTipo) throws Exception {
        // An empty source format is still written, replacing whatever the target record held.
        String formato = pegaModelo(Variaveis.filialPadrao, codigoExame, material, metodo, layout, idadeFim, idadeIni, idadeFimTipo, idadeIniTipo);
        /*
         * Carrega o formato do modelo de origem e o salva no
         * exame/material/metodo/layout da linha selecionada.
         */
        String filialPadrao = Variaveis.filialPadrao;
        String codExame = modeloExames.getValueAt(row, COLUNA_EXAME).toString();
        String codMaterial = modeloExames.getValueAt(row, COLUNA_CODIGO_MATERIAL).toString();
        String codMetodo = modeloExames.getValueAt(row, COLUNA_CODIGO_METODO).toString();
        String codLayout = modeloExames.getValueAt(row, COLUNA_CODIGO_LAYOUT).toString();
        String idadeFim2 = modeloExames.getValueAt(row, COLUNA_IDADE_FIM).toString();
        String idadeIni2 = modeloExames.getValueAt(row, COLUNA_IDADE_INI).toString();
        String idadeFimTipo2 = modeloExames.getValueAt(row, COLUNA_IDADE_FIM_TIPO).toString();
        String idadeIniTipo2 = modeloExames.getValueAt(row, COLUNA_IDADE_INI_TIPO).toString();
        salvaFormatoLayout(formato, codExame, codMaterial, codLayout, idadeIni2, idadeFim2, idadeIniTipo2, idadeFimTipo2, codMetodo);


    }
}

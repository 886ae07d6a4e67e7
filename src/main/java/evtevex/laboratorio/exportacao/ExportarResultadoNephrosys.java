/*
 * Screen that finds lab requisitions in a date range and exports their exam results to a
 * fixed-width text file for the Nephrosys system. Pressing Novo enables the filters and reloads
 * the saved filters, and Consultar queries the requisitions. For each requisition it loads the
 * exams, the result XML and the export relationship XML, and keeps the requisition only if at
 * least one exam survives the relationship filter. Each kept requisition is stored twice, once in
 * the requisicoes list and once as a row of modeloRequisicoes, at the same index. Exportar walks
 * both in step, writes one line per mapped result field and collects rejected fields for an error
 * window.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.util.CheckItemFiltro;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.CorTableCellRenderer;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JOptionPane;

/**
 * Swing panel that acts as its own listener for buttons and for the requisition table's selection.
 * It also receives thread start and end events, which lock the screen while a load runs.
 */
public class ExportarResultadoNephrosys extends JPanel implements ActionListener, ListSelectionListener, ThreadFinalizadaListener
{
    /**
     * Exposes the ACESSO constant so callers can check access to this screen without creating the
     * panel.
     */
    public static long getModuloAcesso()
    {
        return ACESSO;
    }
    /**
     * Parsed once from a fixed digit string. Only getModuloAcesso reads it.
     */
    private final static long ACESSO = Long.parseLong("0910000300");
    /**
     * Background colour for exam rows whose relationship XML is empty. The same colour fills the
     * legend swatch, so the two stay in sync.
     */
    private final Color COR_SEM_RELACIONAMENTO = new Color(255, 91, 117);
    private final int COLUNA_REQUISICAO_CODIGO = 0;
    private final int COLUNA_REQUISICAO_PACIENTE = 1;
    /**
     * Index 2 holds the ArrayList of exam Registro objects for the row. The table model declares
     * only two headers, so this value is carried in the row without a visible column. valueChanged
     * and exportar read it back by this index.
     */
    private final int COLUNA_REQUISICAO_REGISTROS = 2;
    private final int COLUNA_EXAME_CODIGO = 0;
    private final int COLUNA_EXAME_MATERIAL = 1;
    private final int COLUNA_EXAME_DESCRICAO = 2;
    private final int COLUNA_EXAME_SITUACAO = 3;
    /**
     * Index 4 receives the "enviado" flag in valueChanged, one past the four declared exam
     * headers.
     */
    private final int COLUNA_EXAME_ENVIADO = 4;
    /**
     * Field widths of one exported line: name 40, exam code 20, result 10, chart number 10, marker
     * 15, CPF 11, collection date 10. Values longer than these are cut in exportar before padding.
     */
    private final int TAMANHO_NOME_PACIENTE = 40;
    private final int TAMANHO_CODIGO_EXAME = 20;
    private final int TAMANHO_RESULTADO_EXAME = 10;
    private final int TAMANHO_PRONTUARIO = 10;
    /**
     * Width of the marker field. Unlike the other fields, the marker value is padded to this width
     * but not cut to it first.
     */
    private final int TAMANH0_VALOR_MARCADOR = 15;
    private final int TAMANHO_CPF_PACIENTE = 11;
    private final int TAMANHO_DATA_COLETA = 10;
    
    // FILTROS
    private CheckItemFiltro itemColeta = null;
    private CheckItemFiltro itemConvenio = null;
    private CheckItemFiltro itemDestino = null;
    private CheckItemFiltro itemExame = null;
    /**
     * Date fields for the requisition date range. F2 or the button beside each one opens the date
     * picker. Only the initial date is required by consultarRequisicoes.
     */
    private TTextField textDataIni = new TTextField(0, TTextField.DATA);
    private TTextField textDataFin = new TTextField(0, TTextField.DATA);
    private JLabel labelDataIni = new JLabel("Data Inicial:");
    private JLabel labelDataFin = new JLabel("Data Final:");
    private JButton buttonDataIni = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
    private JButton buttonDataFin = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
    private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", 'C', this, null,null);
    
    // BOTOES
    private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this, null,null);
    private JButton buttonExportar = ComponenteFactory.novoJButton("Exportar", 'E', this, null,null);
    private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null,null);
    private JButton buttonConfigurar = ComponenteFactory.novoJButton("Configurar", 'o', this, null,null);
    
    // CENTRO
    private JPanel panelRequisicoes = new JPanel(new BorderLayout());
    private JPanel panelExames = new JPanel(new BorderLayout());
    private JPanel panelLegenda = new JPanel(new GridBagLayout());
    private JSplitPane splitCentral = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelRequisicoes, panelExames);
    /**
     * Rows hold code, patient name and the hidden exam list. Rows are added only in
     * consultarRequisicoes and removed only by clear or excluirRequisicao.
     */
    private ModeloGridTable modeloRequisicoes = new ModeloGridTable(new String[]{"Requisição", "Paciente"});
    private JTable tableRequisicoes = ComponenteFactory.novoJTable(modeloRequisicoes, this, new int[]{70, 0});
    private JScrollPane scrollRequisicoes = new JScrollPane(tableRequisicoes);
    private ModeloGridTable modeloExames = new ModeloGridTable(new String[]{"Cód.", "Mat.", "Exame", "Sit."});
    /**
     * Passes a null listener, so selecting an exam row triggers nothing. Only the requisition
     * table drives the exam table.
     */
    private JTable tableExames = ComponenteFactory.novoJTable(modeloExames, null, new int[]{50, 30, 0, 20});
    private JScrollPane scrollExames = new JScrollPane(tableExames);
    private JCheckBox checkRelacionamento;
    /**
     * Holds row colours by index. It must be cleared whenever modeloExames is cleared, or old
     * colours would paint the wrong exams.
     */
    private CorTableCellRenderer renderer = new CorTableCellRenderer();
    
    // GRAVACAO DE PARAMETROS
    private int posicaoDivisor = 350;
    
    // VARIAVEIS
    private int status = 1;
    /**
     * Set by the thread events. While true, controlaCampos disables everything, including Fechar.
     * status starts at 1, where only Novo and Fechar are enabled, and Novo sets it to 2.
     */
    private boolean isCarregando = false;
    /**
     * Reference year and month. They come from JanelaConfiguracoes or from the saved
     * configuration, and both must be non-empty before exportar will run. They also make up the
     * output file name.
     */
    private String anoReferencia = null;
    private String mesReferencia = null;
    
    // LISTA DE REQUISICOES CONSULTADAS - UTILIZADA NA EXPORTACAO
    private ArrayList<Registro> requisicoes = new ArrayList<Registro>();
    
    // PARAMETROS DO USUARIO
    private static final String CONFIGURACAO = "ExportarResultadoNephrosys.configuracao";
    /**
     * User parameter keys under which the divider position, the last filter and the reference
     * period are stored as strings. CONFIGURACAO and ULTIMO_FILTRO hold small XML documents built
     * in gravarParametros.
     */
    private static final String POSICAO_DIVISOR = "ExportarResultadoNephrosys.posicaoDivisor";
    private static final String ULTIMO_FILTRO = "ExportarResultadoNephrosys.ultimoFiltro";
    static final String[] EXAMES_MARCADORES =
                new String[] { "013", "014", "028", "067", "087" }; // Ordem de codigo dos marcadores
    
    /**
     * Builds the whole screen at once. Filters stay disabled until Novo is pressed.
     */
    public ExportarResultadoNephrosys()
    {
        montaTela();
    }
    
    /**
     * Puts the description bar on top, then filter, data and buttons in a BorderLayout (north,
     * centre, south). The three builders must run before controlaCampos, because it touches
     * components they configure.
     */
    private void montaTela()
    {
        setLayout(new BorderLayout());
        
        Funcoes.criaBarraDescricao(this, 
                                   "Exportar Nephrosys", 
                                   "Exportação de resultados em arquivos para o sistema Nephrosys",
                                   "integracao/export_result_nephrosys.jpg");
        
        JPanel panelPrincipal = new JPanel(new BorderLayout());
        add(panelPrincipal, BorderLayout.CENTER);
        
        JPanel panelFiltro  = montaPanelFiltro();  // FILTRO
        JPanel panelDados   = montaPanelDados();   // CENTRO
        JPanel panelBotoes  = montaPanelBotoes();  // BOTOES
        
        panelPrincipal.add(panelFiltro, BorderLayout.NORTH);
        panelPrincipal.add(panelDados, BorderLayout.CENTER);
        panelPrincipal.add(panelBotoes, BorderLayout.SOUTH);
        
        // Registers Enter-key navigation over the whole main panel after all children have been
        // added, so every field is covered.
        Funcoes.montaEnter(panelPrincipal);
        
        // With status 1 this disables all filters, both tables, Exportar and Configurar, leaving
        // Novo and Fechar active.
        controlaCampos();
    }
    
    /**
     * Lays out a three-row grid. Rows one and two hold the coleta/destino and convênio/exame
     * selectors, each followed by a date label, field and picker button. Row three holds the
     * relationship checkbox and, at the right, Consultar.
     */
    private JPanel montaPanelFiltro()
    {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder("Filtro"));
        
        Dimension dimensionFiltro = new Dimension(180,20);
        Dimension dimensionText = new Dimension(90,20);
        Dimension dimensionButton = new Dimension(20,20);
        
        // Each selector is limited to the default branch through the same fil_codigo condition.
        // Code and description columns are shown, with the description used as the hint.
        itemColeta = new CheckItemFiltro("Coleta","Filtrar","Filtrando coletas","fil_codigo = "+Variaveis.filialPadrao);
        itemColeta.setDados("coletas", new String[]{"col_codigo","col_descricao"}, new String[]{"Código","Descrição"}, new int[]{70, 0});
        itemColeta.setColunaHint(1);
        itemColeta.setPreferredSize(dimensionFiltro);
        itemColeta.setMinimumSize(dimensionFiltro);
        
        itemConvenio = new CheckItemFiltro("Convênio","Filtrar","Filtrando convênios","fil_codigo = "+Variaveis.filialPadrao);
        itemConvenio.setDados("convenios", new String[]{"con_codigo","con_fantasia"}, new String[]{"Código","Fantasia"}, new int[]{70, 0});
        itemConvenio.setColunaHint(1);
        itemConvenio.setPreferredSize(dimensionFiltro);
        itemConvenio.setMinimumSize(dimensionFiltro);
        
        itemExame = new CheckItemFiltro("Exame","Filtrar","Filtrando exames","fil_codigo = "+Variaveis.filialPadrao);
        itemExame.setDados("exames", new String[]{"exa_codigo","exa_descricao"}, new String[]{"Código","Descrição"}, new int[]{70, 0});
        itemExame.setColunaHint(1);
        itemExame.setPreferredSize(dimensionFiltro);
        itemExame.setMinimumSize(dimensionFiltro);
        
        itemDestino = new CheckItemFiltro("Destino","Filtrar","Filtrando destinos","fil_codigo = "+Variaveis.filialPadrao);
        itemDestino.setDados("destino", new String[]{"des_codigo","des_descricao"}, new String[]{"Código","Descrição"}, new int[]{70, 0});
        itemDestino.setColunaHint(1);
        itemDestino.setPreferredSize(dimensionFiltro);
        itemDestino.setMinimumSize(dimensionFiltro);
        
        checkRelacionamento = ComponenteFactory.novoJCheckBox("Apenas exames com relacionamento", this);
        
        // F2 opens the date picker from the keyboard. The last argument is true here and false
        // when the button is clicked in actionPerformed.
        textDataIni.addKeyListener(new KeyAdapter() {@Override
                                   public void keyPressed(KeyEvent e){if(e.getKeyCode() == KeyEvent.VK_F2) Funcoes.mostraData(textDataIni, buttonDataIni, panel, true);}});
        
        textDataFin.addKeyListener(new KeyAdapter() {@Override
                                   public void keyPressed(KeyEvent e){if(e.getKeyCode() == KeyEvent.VK_F2) Funcoes.mostraData(textDataFin, buttonDataFin, panel, true);}});
        
        Insets insetsNormal = new Insets(0, 0, 0, 0);
        Insets insetsEsquerda = new Insets(0, 20, 0, 0);
        
        // One constraints object is reused and mutated cell by cell. Reordering the add calls
        // without resetting gridx, insets or anchor would shift components into the wrong cells.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor=GridBagConstraints.WEST;
        c.fill=GridBagConstraints.NONE;
        c.gridheight=1;
        c.gridwidth=1;
        c.gridx=0;
        c.gridy=0;
        c.insets=insetsNormal;
        c.weightx=0.0;
        c.weighty=0.0;
        
        panel.add(itemColeta,c);
        c.gridx++;
        c.insets=insetsEsquerda;
        panel.add(itemDestino,c);
        c.gridx++;
        panel.add(labelDataIni,c);
        c.gridx++;
        c.insets=insetsNormal;
        textDataIni.setPreferredSize(dimensionText);
        textDataIni.setMinimumSize(dimensionText);
        panel.add(textDataIni,c);
        c.gridx++;
        buttonDataIni.setPreferredSize(dimensionButton);
        buttonDataIni.setMinimumSize(dimensionButton);
        panel.add(buttonDataIni,c);
        
        c.gridy++;
        c.gridx=0;
        
        panel.add(itemConvenio,c);
        c.gridx++;
        c.insets=insetsEsquerda;
        panel.add(itemExame,c);
        c.gridx++;
        panel.add(labelDataFin,c);
        c.gridx++;
        c.insets=insetsNormal;
        textDataFin.setPreferredSize(dimensionText);
        textDataFin.setMinimumSize(dimensionText);
        panel.add(textDataFin,c);
        c.gridx++;
        buttonDataFin.setPreferredSize(dimensionButton);
        buttonDataFin.setMinimumSize(dimensionButton);
        panel.add(buttonDataFin,c);
        
        // The checkbox spans columns 0–1. Consultar starts at column 3, spans three columns, is
        // anchored east and takes all extra width through weightx 1, so it is pushed to the right
        // edge.
        c.gridy++;
        c.gridx=0;
        c.gridwidth=2;
        c.fill=GridBagConstraints.HORIZONTAL;
        
        panel.add(checkRelacionamento,c);
        c.gridx+=3;
        c.gridwidth=3;
        c.anchor=GridBagConstraints.EAST;
        c.fill=GridBagConstraints.NONE;
        c.weightx=1;
        panel.add(buttonConsultar,c);
        
        return panel;
    }
    
    /**
     * Splits requisitions on the left and exams on the right, with a colour legend below. It also
     * wires the Delete key that drops a requisition from the export list.
     */
    private JPanel montaPanelDados()
    {
        JPanel panel = new JPanel(new BorderLayout());
        
        panel.add(splitCentral, BorderLayout.CENTER);
        
        // Uses the field's value at construction time, which is the default 350, because no saved
        // parameters have been loaded yet.
        splitCentral.setDividerLocation(posicaoDivisor);
        
        panelRequisicoes.setBorder(BorderFactory.createTitledBorder("Requisições"));
        panelRequisicoes.add(scrollRequisicoes, BorderLayout.CENTER);
        
        panelExames.setBorder(BorderFactory.createTitledBorder("Exames"));
        panelExames.add(scrollExames, BorderLayout.CENTER);
        
        // Installing the renderer for Object.class makes every exam cell use the per-row colours
        // set in valueChanged.
        tableExames.setDefaultRenderer(Object.class, renderer);
        
        // ADICIONA A FUNCIONALIDADE PARA EXCLUIR O REGISTRO MARCADO.
        tableRequisicoes.addKeyListener(new KeyAdapter() 
        {
            @Override
            public void keyPressed(java.awt.event.KeyEvent e) 
            {
                // Delete acts only when a requisition row is selected, so excluirRequisicao always
                // gets a valid index.
                if (e.getKeyCode() == KeyEvent.VK_DELETE && tableRequisicoes.getSelectedRow() > -1)
                {
                    excluirRequisicao();
                }
            }
        });
        
        montaPanelLegenda();
        panel.add(panelLegenda, BorderLayout.SOUTH);
        
        return panel;
    }
    
    /**
     * Removes the same index from requisicoes and from the table model. exportar relies on both
     * staying aligned, so row i of the table matches element i of the list. Only the in-memory
     * list changes, with nothing touched in the database.
     */
    private void excluirRequisicao()
    {
        // The row is removed only when the dialog returns YES_OPTION.
        if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
        {
            requisicoes.remove(this.tableRequisicoes.getSelectedRow());
            modeloRequisicoes.removeLine(this.tableRequisicoes.getSelectedRow());
        }
    }
    
    /**
     * Configurar sits alone on the left. Novo, Exportar and Fechar are right-aligned in that
     * order.
     */
    private JPanel montaPanelBotoes()
    {
        JPanel panelBotoes = new JPanel(new BorderLayout());
        JPanel panelDireita = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JPanel panelEsquerda = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panelBotoes.add(panelEsquerda, BorderLayout.WEST);
        panelBotoes.add(panelDireita, BorderLayout.EAST);
        
        panelEsquerda.add(buttonConfigurar);
        panelDireita.add(buttonNovo);
        panelDireita.add(buttonExportar);
        panelDireita.add(buttonFechar);
        
        return panelBotoes;
    }
    
    /**
     * Dispatches every button by comparing the event source. Each button is created with this
     * panel as its listener.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == buttonFechar)
        {
            // Hides the panel and empties its container, which removes this screen from whatever
            // host it was placed in.
            setVisible(false);
            if (getParent() != null)
            {
                getParent().removeAll();
            }
        }
        else if (e.getSource() == buttonNovo)
        {
            // Moving to status 2 enables filters and Exportar and disables Novo. Both the table
            // data and the parallel requisicoes list are cleared together, so they start aligned.
            status = 2;
            
            this.modeloRequisicoes.clear();
            this.modeloExames.clear();
            this.requisicoes.clear();
            this.renderer.limpar();
            
            this.textDataIni.setText("");
            this.textDataFin.setText("");
            
            this.itemColeta.clear();
            this.itemConvenio.clear();
            this.itemDestino.clear();
            this.itemExame.clear();
            
            controlaCampos();
            
            // Loads saved filters after the clear calls, so restored selections and dates replace
            // the blanks instead of being wiped.
            carregarParametros();
            
            ScreenUtil.requisitarFoco(textDataIni);
        }
        else if (e.getSource() == buttonConsultar)
        {
            // The query runs first and parameters are saved after it. The saved filter is written
            // even when the query stops early because the initial date is empty.
            consultarRequisicoes();
            gravarParametros();
        }
        else if (e.getSource() == buttonExportar)
        {
            exportar();
        }
        else if (e.getSource() == buttonDataIni)
        {
            Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel)buttonDataIni.getParent(), false);
        }
        else if (e.getSource() == buttonDataFin)
        {
            Funcoes.mostraData(textDataFin, buttonDataFin, (JPanel)buttonDataFin.getParent(), false);
        }
        else if (e.getSource() == buttonConfigurar)
        {
            configurar();
        }
    }
    
    /**
     * Opens the modal configuration window preset with the current year and month. The values are
     * taken only when the user confirms, so cancelling keeps the previous ones. They are persisted
     * at the next gravarParametros.
     */
    private void configurar()
    {
        JanelaConfiguracoes janela = JanelaConfiguracoes.novaInstancia((Window) getTopLevelAncestor(), anoReferencia, mesReferencia);
        janela.setVisible(true);
        
        if (janela.getOK())
        {
            anoReferencia = janela.getAnoReferencia();
            mesReferencia = janela.getMesReferencia();
        }
    }
    
    /**
     * Builds two XML strings, the last filter (four selectors plus both dates) and the reference
     * period. It stores them with the divider position under the three user parameter keys. A
     * failed close shows an error, but setValor still runs with whatever getXML returns.
     */
    private void gravarParametros()
    {
        XMLStringBuilder xmlFiltros = new XMLStringBuilder();
        xmlFiltros.abrir("filtro");
        xmlFiltros.escrever("coleta", getXMLItensSelecionados(itemColeta));
        xmlFiltros.escrever("convenio", getXMLItensSelecionados(itemConvenio));
        xmlFiltros.escrever("destino", getXMLItensSelecionados(itemDestino));
        xmlFiltros.escrever("exame", getXMLItensSelecionados(itemExame));
        xmlFiltros.escrever("dataInicial", this.textDataIni.getText());
        xmlFiltros.escrever("dataFinal", this.textDataFin.getText());
        
        try
        {
            xmlFiltros.fechar("filtro");
        }
        catch (XMLStringBuilderException e)
        {
            ErrorLogger.mostraMensagem(this, "Não foi possível montar xml dos "
                    + "parâmetros de usuário.\n" + e.getMessage(), e.getStackTrace());
        }
        
        XMLStringBuilder xmlConfiguracao = new XMLStringBuilder();
        xmlConfiguracao.abrir("configuracao");
        xmlConfiguracao.escrever("ano", this.anoReferencia);
        xmlConfiguracao.escrever("mes", this.mesReferencia);
        
        try
        {
            xmlConfiguracao.fechar("configuracao");
        }
        catch (XMLStringBuilderException e)
        {
            ErrorLogger.mostraMensagem(this, "Não foi possível montar xml da "
                    + "configuração.\n" + e.getMessage(), e.getStackTrace());
        }
        
        // All three parameters are written together, so carregarParametros finds a consistent set.
        ParametrosUsuarios.setValor(ULTIMO_FILTRO, xmlFiltros.getXML());
        ParametrosUsuarios.setValor(CONFIGURACAO, xmlConfiguracao.getXML());
        ParametrosUsuarios.setValor(POSICAO_DIVISOR, String.valueOf(this.splitCentral.getDividerLocation()));
    }
    
    /**
     * Encodes one selector as a sel flag followed by one item element per selected code. Example:
     * a checked selector with codes 3 and 7 writes sel=true, item=3, item=7. A null selection
     * writes only the flag.
     */
    private String getXMLItensSelecionados(CheckItemFiltro item)
    {
        XMLStringBuilder xml = new XMLStringBuilder();
        xml.escrever("sel", String.valueOf(item.isSelected()));
        Object[] selecionados = item.getSelecionados(0);
        if (selecionados != null)
        {
            for (Object selecionado : selecionados)
            {
                xml.escrever("item", selecionado.toString());
            }
        }
        return xml.getXML();
    }
    
    /**
     * Rebuilds the exam table for the selected requisition. Both the model and the row colours are
     * cleared first, so a cleared selection (row -1) just leaves the table empty.
     */
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        modeloExames.clear();
        renderer.limpar();
        int row = tableRequisicoes.getSelectedRow();
        // The null and instanceof checks guard the cast below, since the hidden column is typed as
        // Object.
        if (row > -1 && modeloRequisicoes.getValueAt(row, COLUNA_REQUISICAO_REGISTROS) != null
                && modeloRequisicoes.getValueAt(row, COLUNA_REQUISICAO_REGISTROS) instanceof ArrayList<?>)
        {
            ArrayList<Registro> exames = (ArrayList<Registro>) modeloRequisicoes.getValueAt(row, COLUNA_REQUISICAO_REGISTROS);
            for (int i = 0; i < exames.size(); i++)
            {
                Registro r = exames.get(i);
                // An empty relationship XML means the exam has no Nephrosys mapping. Row index i
                // is coloured, which matches the model row because the model was just cleared and
                // rows are added in list order.
                if (Funcoes.textoVazio(r.getString("xml")))
                {
                    renderer.setCorLinha(COR_SEM_RELACIONAMENTO, i);
                }
                
                modeloExames.addLine(new Object[] {
                        r.getString("codigoexame"), r.getString("abreviaturamaterial"),
                        r.getString("descricaoexame"), r.getString("situacaoexame"),
                        r.getBoolean("enviado")
                });
            }
        }
    }
    
    /**
     * Fills the requisition list from getSelectRequisicao. For each requisition it loads the
     * filtered exams, attaches each exam's result XML and its Nephrosys relationship XML, and
     * keeps the requisition only if at least one exam passes the relationship check. The splash is
     * always hidden in finally, and any exception becomes one error message.
     */
    private void consultarRequisicoes()
    {
        java.sql.Statement st = Conexao.getStatement();
        // A second statement runs the per-requisition queries while the outer result set on st is
        // still being read. Executing a new query on the same JDBC Statement would close that
        // outer ResultSet.
        java.sql.Statement st2 = Conexao.getStatement();        
        
        // The initial date is mandatory. Returning here leaves the previous results on screen
        // untouched.
        if (Funcoes.textoVazio(textDataIni))
        {
            Funcoes.mensagem(this, "A data inicial deve ser informada.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textDataIni);
            return;
        }
        
        SplashMensagem splash = SplashMensagem.getInstancia(this);
        try
        {
            splash.mostrar("Pesquisando. Aguarde...");
            // Clearing both the model and the list before the loop keeps their indexes aligned for
            // exportar.
            modeloRequisicoes.clear();
            this.requisicoes.clear();
            
            if (st != null)
            {
                java.sql.ResultSet rs = Conexao.executeQuery(st, getSelectRequisicao());
                while (rs.next())
                {
                    // OS EXAMES VAO SER ADICIONADOS APENAS SE
                    // TIVEREM RELACIONAMENTO DE EXPORTAÇÃO CASO O CHECK SEJA
                    // MARCADO.
                    // CASO O CHECK SEJA DESMARCADO, TODOS OS EXAMES SERAO
                    // ADICIONADOS.
                    ArrayList<Registro> examesRel = new ArrayList<Registro>();
                    ArrayList<Registro> exames = pegaExamesRequisicao(st2, rs.getInt("codigoRequisicao"));
                    
                    // Requisitions without any exam left after the exam filter are skipped
                    // entirely and never appear in the list.
                    if (exames == null || exames.size() == 0) continue;
                    
                    for (Registro re : exames)
                    {
                        // Each exam costs two lookups, the stored result through
                        // pegaResultadoExame and the relationship chosen by branch, age, age type,
                        // the layout of the convênio/destino pair, exam, material and method.
                        String xmlResultado = getXmlResultado(st2, rs.getString("codigoRequisicao"), re.getString("codigoexame"), re.getInt("codigomaterial"));
                        String xml = ExameUtil.pegaRelacionamentoExportaTextoIdade(Variaveis.filialPadrao,
                                rs.getInt("idadeRequisicao"), rs.getString("tipoIdadeRequisicao"),
                                ExameUtil.getCodigoLayout(Variaveis.filialPadrao, rs.getString("codigoConvenio"), rs.getString("codigoDestino")),
                                re.getString("codigoexame"), re.getInt("codigomaterial"),
                                re.getString("codigometodologia"));
                        // Only the exportarnephrosys element of the relationship is kept. An empty
                        // value means the exam has no export mapping.
                        xml = StringUtil.getValor(xml, "exportarnephrosys");
                        re.setValor("xmlresultado", xmlResultado);
                        re.setValor("xml", xml);
                        
                        // Unchecked keeps every exam. Checked keeps only exams whose relationship
                        // text is non-empty, so a requisition can drop out entirely.
                        if (!checkRelacionamento.isSelected())
                        {
                            examesRel.add(re);
                        }
                        else if (!Funcoes.textoVazio(xml))
                        {
                            examesRel.add(re);
                        }
                    }
                    
                    if (examesRel.size() > 0)
                    {
                        // The Registro and the table row are added in the same step, which is what
                        // keeps requisicoes and modeloRequisicoes index-aligned.
                        requisicoes.add(new Registro(rs));
                        modeloRequisicoes.addLine(new Object[] {
                                rs.getString("codigoRequisicao"), rs.getString("nomePaciente"),
                                examesRel });
                    }
                }
            }
        }
        catch (Exception e)
        {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados." +
                    "\n" + e.getMessage(), e.getStackTrace());
        }
        finally
        {
            splash.apagar();
        }
    }

    /**
     * Returns the result text produced by the database function pegaResultadoExame for one exam
     * and material of a requisition in the default branch. It returns an empty string when no
     * non-deleted row matches, and also after reporting any error.
     */
    private String getXmlResultado(Statement st, String requisicao, String exame, int materialColetado)
    {
        try
        {
            StringBuilder buf = new StringBuilder();
            buf.append(" select pegaResultadoExame(fil_codigo, req_codigo, exa_codigo, mco_codigo) as resultado ");
            buf.append("   from examerequisicao ");
            buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
            buf.append("    and req_codigo = ").append(requisicao);
            buf.append("    and exa_codigo = ").append(StringUtil.textoDBEscape(exame)).append(" ");
            buf.append("    and mco_codigo = ").append(materialColetado);
            buf.append("    and exr_excluido = false ");
            ResultSet rs = Conexao.executeQuery(st, buf);
            // No matching row gives an empty string, which exportar later reports as a requisition
            // without a result.
            if (!rs.next()) return "";
            return rs.getString("resultado");
        }
        catch (Exception e)
        {
            ErrorLogger.mostraMensagem(this, "Erro ao buscar o resultado do "
                    + "exame.\n" + e.getMessage(), e.getStackTrace());
            return "";
        }
    }
    
    /**
     * Restores the last filter, the reference year and month, and the divider position, each only
     * when its key exists. Missing keys leave the current values as they are.
     */
    private void carregarParametros()
    {
        // FILTROS E CRITERIOS
        if (ParametrosUsuarios.contemParametro(ULTIMO_FILTRO))
        {
            String parametros = StringUtil.getValor(ParametrosUsuarios.getValor(ULTIMO_FILTRO), "filtro");
            setItensSelecionados(itemColeta, StringUtil.getValor(parametros, "coleta"));
            setItensSelecionados(itemConvenio, StringUtil.getValor(parametros, "convenio"));
            setItensSelecionados(itemDestino, StringUtil.getValor(parametros, "destino"));
            setItensSelecionados(itemExame, StringUtil.getValor(parametros, "exame"));
            
            textDataIni.setText(StringUtil.getValor(parametros, "dataInicial"));
            textDataFin.setText(StringUtil.getValor(parametros, "dataFinal"));
        }
        
        // CONFIGURACAO DO USUARIO
        if (ParametrosUsuarios.contemParametro(CONFIGURACAO))
        {
            String parametros = StringUtil.getValor(ParametrosUsuarios.getValor(CONFIGURACAO), "configuracao");
            anoReferencia = StringUtil.getValor(parametros, "ano");
            mesReferencia = StringUtil.getValor(parametros, "mes");
        }
        
        // CONTROLE DO DIVISOR
        if (ParametrosUsuarios.contemParametro(POSICAO_DIVISOR))
        {
            // Integer.parseInt throws NumberFormatException if the stored text is not an integer.
            // The value is only kept in posicaoDivisor here.
            posicaoDivisor = Integer.parseInt(ParametrosUsuarios.getValor(POSICAO_DIVISOR));
        }
    }
    
    /**
     * Checks the selector and restores its items only when the saved sel flag is true. Otherwise
     * the selector stays as clear left it.
     */
    private void setItensSelecionados(CheckItemFiltro filtro, String itens)
    {
        if (StringUtil.getBoolean(itens, "sel"))
        {
            filtro.setSelected(true);
            filtro.setSelecionados(StringUtil.getValores(itens, "item"));
        }
    }
    
    /**
     * Builds the requisition query for the default branch and non-deleted requisitions. Each date
     * bound is added only when the field holds a valid date, reformatted to yyyy-MM-dd. Each
     * selector adds an IN list only when it is checked and has at least one code.
     */
    private String getSelectRequisicao()
    {
        StringBuilder buf = new StringBuilder();
        buf.append("select distinct a.req_codigo as codigoRequisicao ");
        buf.append("      ,g.pac_nome as nomePaciente ");
        buf.append("      ,g.pac_cpf as cpfPaciente ");
        // Chart number precedence: a non-blank req_codigoapoiado wins, then a non-blank
        // req_prontuario, otherwise the empty string. exportar rejects the empty and zero cases.
        buf.append("      ,COALESCE(NULLIF(TRIM(a.req_codigoapoiado), ''), ");
        buf.append("                NULLIF(TRIM(a.req_prontuario), ''), '') as prontuario ");
        buf.append("      ,a.con_codigo as codigoConvenio ");
        buf.append("      ,a.req_idade as idadeRequisicao ");
        buf.append("      ,a.req_anomes as tipoIdadeRequisicao ");
        buf.append("      ,a.des_codigo as codigoDestino ");
        buf.append("  from requisicao a ");
        buf.append("  left join paciente g on a.fil_codigo = g.fil_codigo and a.pac_codigo = g.pac_codigo ");
        buf.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append("   and a.req_excluida = false ");
        
        if (Funcoes.verificaData(this.textDataIni.getText()))
        {
            buf.append(" and a.req_data >= '")
               .append(Funcoes.formataData("yyyy-MM-dd", this.textDataIni.getText()))
               .append("' ");
        }
        
        if (Funcoes.verificaData(this.textDataFin.getText()))
        {
            buf.append(" and a.req_data <= '")
               .append(Funcoes.formataData("yyyy-MM-dd", this.textDataFin.getText()))
               .append("' ");
        }
        
        // FILTRA AS REQUISIÇÕES PELAS COLETAS SELECIONADAS
        String[] coletas = itemColeta.getSelecionados(0);
        // Codes are joined with commas and each is passed through textoDBEscape. For codes 1 and 2
        // this gives " and a.col_codigo IN (" + escaped 1 + "," + escaped 2 + ") ".
        if (itemColeta.isSelected() && coletas != null && coletas.length > 0)
        {
            buf.append(" and a.col_codigo IN (");
            for (int i = 0; i < coletas.length; i++)
            {
                if (i > 0) buf.append(",");
                buf.append(StringUtil.textoDBEscape(coletas[i]));
            }
            buf.append(") ");
        }
        
        // FILTRA AS REQUISIÇÕES PELOS CONVÊNIOS SELECIONADOS
        String[] convenios = itemConvenio.getSelecionados(0);
        if (itemConvenio.isSelected() && convenios != null && convenios.length > 0)
        {
            buf.append(" and a.con_codigo IN (");
            for (int i = 0; i < convenios.length; i++)
            {
                if (i > 0) buf.append(",");
                buf.append(StringUtil.textoDBEscape(convenios[i]));
            }
            buf.append(") ");
        }
        
        // FILTRA AS REQUISIÇÕES PELOS DESTINOS SELECIONADOS
        String[] destinos = itemDestino.getSelecionados(0);
        if (itemDestino.isSelected() && destinos != null && destinos.length > 0)
        {
            buf.append(" and a.des_codigo IN (");
            for (int i = 0; i < destinos.length; i++)
            {
                if (i > 0) buf.append(",");
                buf.append(StringUtil.textoDBEscape(destinos[i]));
            }
            buf.append(") ");
        }
        
        // Sorting by patient name fixes both the table order and the line order of the exported
        // file.
        buf.append(" order by g.pac_nome ");
        
        return buf.toString();
    }
    
    /**
     * Derives every enabled state from status and isCarregando. enabled is true only for status 2
     * with no load running, and Novo uses the opposite status test, so Novo and the filters are
     * never active together.
     */
    private void controlaCampos()
    {
        boolean enabled = ((status == 2 && !isCarregando));
        
        if (tableExames != null)
            tableExames.setEnabled(enabled);
        
        tableRequisicoes.setEnabled(enabled);
        itemColeta.setEnabled(enabled);
        itemConvenio.setEnabled(enabled);
        itemDestino.setEnabled(enabled);
        itemExame.setEnabled(enabled);
        checkRelacionamento.setEnabled(enabled);
        buttonConsultar.setEnabled(enabled);
        buttonDataFin.setEnabled(enabled);
        buttonDataIni.setEnabled(enabled);
        
        buttonNovo.setEnabled(status == 1 && !isCarregando);
        buttonExportar.setEnabled(enabled);
        // The extra isCarregando test is implied by enabled already, so Configurar simply follows
        // the filters.
        buttonConfigurar.setEnabled(enabled && !isCarregando);
        buttonFechar.setEnabled(!isCarregando);
        
        labelDataIni.setEnabled(enabled);
        labelDataFin.setEnabled(enabled);
        
        textDataFin.setEnabled(enabled);
        textDataIni.setEnabled(enabled);
        
    }
    
    /**
     * Lock and unlock the screen around a background thread by toggling isCarregando and
     * refreshing the field states.
     */
    @Override
    public void threadIniciada(EventObject e)
    {
        isCarregando = true;
        controlaCampos();
    }
    
    @Override
    public void threadFinalizada(EventObject e)
    {
        isCarregando = false;
        controlaCampos();
    }

    /**
     * Loads the non-deleted exams of one requisition with their material abbreviation, method,
     * description, status and collection date. When the exam selector is checked with codes, only
     * those exams are loaded. Uses the caller's statement, so any previous result set on it is
     * closed.
     */
    private ArrayList<Registro> pegaExamesRequisicao(Statement st, Integer requisicao) throws Exception
    {
        ArrayList<Registro> retorno = new ArrayList<Registro>();
        StringBuilder buf = new StringBuilder();
        buf.append(" select a.exa_codigo as codigoExame ");
        buf.append("       ,a.mco_codigo as codigoMaterial ");
        buf.append("       ,b.mco_abreviatura as abreviaturaMaterial ");
        buf.append("       ,a.met_codigo as codigoMetodologia ");
        buf.append("       ,c.exa_descricao as descricaoExame ");
        buf.append("       ,a.exr_situacao as situacaoExame ");
        buf.append("       ,a.exr_datamaterial as dataColeta ");
        buf.append("   from examerequisicao a ");
        buf.append("   left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ");
        buf.append("   left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
        buf.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append("    and a.req_codigo = ").append(requisicao);
        buf.append("    and a.exr_excluido = false ");
        
        // FILTRA PELOS EXAMES SELECIONADOS
        String[] exames = itemExame.getSelecionados(0);
        if (itemExame.isSelected() && exames != null && exames.length > 0)
        {
            buf.append(" and c.exa_codigo IN (");
            for (int i = 0; i < exames.length; i++)
            {
                if (i > 0) buf.append(",");
                buf.append(StringUtil.textoDBEscape(exames[i]));
            }
            buf.append(") ");
        }
        
        ResultSet rs = Conexao.executeQuery(st, buf);
        while (rs.next())
            retorno.add(new Registro(rs));
        return retorno;
    }

    /**
     * Builds the fixed-width file from every listed requisition and exam. Each field named in the
     * exam's relationship becomes one output line, and fields that cannot be exported become lines
     * in requisicoesErro. After that it asks for a folder, writes the file, shows the errors and
     * saves the parameters.
     */
    private void exportar()
    {
        // The reference year and month name the file, so export refuses to start until both are
        // configured.
        if (Funcoes.textoVazio(anoReferencia) || Funcoes.textoVazio(mesReferencia))
        {
            Funcoes.mensagem(this, "O mês e ano de referência devem ser configurados.", Funcoes.MENSAGEM_AVISO);
            return;
        }
        
        // With nothing listed, no file is made, but the parameters are still saved.
        if (requisicoes == null || requisicoes.size() <= 0) 
        {
            gravarParametros();
            return; // NAO EXISTE NENHUM REGISTRO A SER EXPORTADO
        }
        
        ArrayList<String> requisicoesErro = new ArrayList<String>();
        StringBuilder conteudo = new StringBuilder();
        SplashMensagem splash = SplashMensagem.getInstancia(this);
        try
        {
            splash.mostrar("Gerando arquivo de resultados. Aguarde...");
            
            // MONTA O CONTEUDO A PARTIR DAS REQUISICOES SELECIONADAS E SEUS
            // RESPECTIVOS EXAMES
            for (int iReq = 0; iReq < requisicoes.size(); iReq++)
            {
                Registro r = requisicoes.get(iReq);
                String requisicao = r.getString("codigorequisicao");
                // CADA REQUISICAO PODE CONTER DIVERSOS EXAMES
                ArrayList<Registro> exames = (ArrayList<Registro>)modeloRequisicoes.getValueAt(iReq, COLUNA_REQUISICAO_REGISTROS);
                for (Registro re : exames)
                {
                    String xml = re.getString("xml");
                    String xmlResultado = re.getString("xmlresultado");
                    
                    // DADOS GERAIS PARA EXPORTAR, DADOS DA REQUISICAO
                    String nomePaciente = r.getString("nomepaciente");
                    nomePaciente = StringUtil.removerAcentos(nomePaciente);
                    // Accents are removed first and the name is trimmed, then cut to 40
                    // characters. A 45-character name keeps its first 40.
                    if (nomePaciente.trim().length() > TAMANHO_NOME_PACIENTE)
                        nomePaciente = nomePaciente.trim().substring(0, TAMANHO_NOME_PACIENTE);
                    String prontuario = r.getString("prontuario");
                    // REALIZA OS TRATAMENTOS NECESSARIOS PARA NAO GERAR O PRONTUARIO INVALIDO
                    if (!Funcoes.isNumeric(prontuario))
                    {
                        Funcoes.mensagem(this, "O número do prontuário é inválido: \""
                                + prontuario + "\" - Paciente: \"" + nomePaciente + "\".",
                                Funcoes.MENSAGEM_AVISO);
                        return;
                    }
                    if (Long.parseLong(prontuario) == 0)
                    {
                        Funcoes.mensagem(this, "O número do prontuário está zerado - "
                                + "Paciente: \"" + nomePaciente + "\".",
                                Funcoes.MENSAGEM_AVISO);
                        return;
                    }
                    // Cut before zero-padding to 10. A 12-digit number keeps its first 10 digits.
                    if (prontuario.length() > TAMANHO_PRONTUARIO)
                        prontuario = prontuario.substring(0, TAMANHO_PRONTUARIO);
                    String cpf = r.getString("cpfpaciente");
                    // Slashes, dots and dashes are stripped from the CPF, then it is cut to 11 and
                    // later zero-padded to 11.
                    cpf = StringUtil.limpaString(cpf, new String[] { "/", ".", "-" });
                    if (cpf.length() > TAMANHO_CPF_PACIENTE)
                        cpf = cpf.substring(0, TAMANHO_CPF_PACIENTE);
                    
                    // A ParseException is ignored and leaves the date null, which is written as a
                    // blank 10-character field.
                    String dataColeta = null;
                    try
                    {
                        dataColeta = Funcoes.formataData("dd/MM/yyyy", re.getDate("datacoleta"));
                    }
                    catch (ParseException e)
                    {}
                    
                    // VERIFICA SE HA RESULTADOS
                    if (Funcoes.textoVazio(xmlResultado))
                    {
                        requisicoesErro.add(Funcoes.preencheVazio(requisicao, 8, Funcoes.ESQUERDA) + "\t"
                                + re.getString("codigoexame") + " - " + re.getString("descricaoexame")
                                + " - REQUISIÇÃO SEM RESULTADO");
                        continue;
                    }
                    
                    // h maps the result's field names to values. hash maps relationship field
                    // names to the exported exam code and an optional marker field.
                    Map<String, Object> h = Resultado.getCamposResultado(xmlResultado, false);
                    Hashtable<String, CampoValorNephrosys> hash = ConfiguradorResultadoNephrosys.getRelacionamentoCampos(xml);
                    
                    for (String s : hash.keySet())
                    {
                        // Result fields are looked up by the lowercased relationship key. A
                        // missing field adds an error and skips only this field, so other fields
                        // of the same exam can still export.
                        if (h.get(s.toLowerCase()) == null)
                        {
                            requisicoesErro.add(Funcoes.preencheVazio(requisicao, 8, Funcoes.ESQUERDA) + "\t"
                                    + re.getString("codigoexame") + " - " + re.getString("descricaoexame")
                                    + " - CAMPO \"" + s.toLowerCase() + "\" NÃO LOCALIZADO");
                            continue;
                        }
                        
                        // CODIGO DO EXAME
                        CampoValorNephrosys exameExportado = hash.get(s);
                        String codigoExame = exameExportado.getValor();
                        if (Funcoes.textoVazio(codigoExame)) codigoExame = "";
                        if (codigoExame.length() > TAMANHO_CODIGO_EXAME)
                        {
                            codigoExame = codigoExame.substring(0, TAMANHO_CODIGO_EXAME);
                        }
                        
                        // VALOR DO EXAME
                        String valorExame = h.get(s.toLowerCase()).toString();
                        if (Funcoes.textoVazio(valorExame))
                        {
                            requisicoesErro.add(Funcoes.preencheVazio(requisicao, 8, Funcoes.ESQUERDA) + "\t"
                                    + re.getString("codigoexame") + "-" + re.getString("descricaoexame")
                                    + " - RESULTADO VAZIO.");
                            continue;
                        }
                        
                        valorExame = valorExame.toLowerCase();
                        valorExame = valorExame.trim();
                        // Non-numeric text, such as a qualitative answer, is translated through
                        // MarcadoresNephrosys using the exported exam code. If there is no
                        // translation the field is rejected and the original text appears in the
                        // error.
                        if (!Funcoes.isNumeric(valorExame))
                        {
                            String valorAux = valorExame;
                            valorExame = MarcadoresNephrosys.getConversao(codigoExame, valorExame);
                            if (Funcoes.textoVazio(valorExame))
                            {
                                requisicoesErro.add(Funcoes.preencheVazio(requisicao, 8, Funcoes.ESQUERDA) + "\t"
                                        + re.getString("codigoexame") + "-" + re.getString("descricaoexame")
                                        + " - VALOR INVÁLIDO \"" + valorAux + "\"");
                                continue;
                            }
                            
                            if (valorExame.trim().length() > TAMANHO_RESULTADO_EXAME)
                                valorExame = valorExame.trim().substring(0, TAMANHO_RESULTADO_EXAME);
                        }
                        
                        // Applies the 10-character limit to numeric values as well. For example,
                        // "123456789012" becomes "1234567890".
                        if (valorExame != null && valorExame.trim().length() > TAMANHO_RESULTADO_EXAME)
                            valorExame = valorExame.trim().substring(0, TAMANHO_RESULTADO_EXAME);
                        
                        // VALOR DO MARCADOR
                        String valorMarcador = exameExportado.getMarcador();
                        if (!Funcoes.textoVazio(valorMarcador))
                        {
                            if (h.get(valorMarcador.toLowerCase()) == null)
                            {
                                requisicoesErro.add(Funcoes.preencheVazio(requisicao, 8, Funcoes.ESQUERDA) + "\t"
                                        + re.getString("codigoexame") + " - " + re.getString("descricaoexame")
                                        + " - CAMPO \"" + valorMarcador.toLowerCase() + "\" NÃO LOCALIZADO");
                                continue;
                            }
                            valorMarcador = h.get(valorMarcador.toLowerCase()).toString();
                        }
                        
                        // Line layout in order: name, exam code and date padded with
                        // preencheVazio, then result and chart number padded with preencheZero,
                        // then the marker padded with preencheVazio and the CPF padded with
                        // preencheZero.
                        conteudo.append(Funcoes.preencheVazio(nomePaciente, TAMANHO_NOME_PACIENTE, Funcoes.DIREITA));
                        conteudo.append(Funcoes.preencheVazio(codigoExame, TAMANHO_CODIGO_EXAME, Funcoes.DIREITA));
                        conteudo.append(Funcoes.preencheVazio(dataColeta == null ? "" : dataColeta, TAMANHO_DATA_COLETA, Funcoes.DIREITA));
                        conteudo.append(Funcoes.preencheZero(valorExame, TAMANHO_RESULTADO_EXAME));
                        conteudo.append(Funcoes.preencheZero(prontuario, TAMANHO_PRONTUARIO));
                        conteudo.append(Funcoes.preencheVazio(valorMarcador == null ? "" : valorMarcador, TAMANH0_VALOR_MARCADOR, Funcoes.DIREITA));
                        conteudo.append(Funcoes.preencheZero(cpf, TAMANHO_CPF_PACIENTE));
                        conteudo.append("\n");
                    }
                }
            }
        } 
        finally
        {
            splash.apagar();
        }
        
        // An empty content buffer means every field was rejected or skipped, so the user gets a
        // failure message instead of a file chooser.
        if (conteudo.length() > 0)
        {
            JFileChooser file = ComponenteFactory.novoJFileChooser("Selecione a pasta onde o arquivo será gerado");
            file.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

            if (file.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
            {
                String arquivo = file.getSelectedFile().getAbsolutePath();
                // The file goes into the chosen folder as "EX" followed by the year and month
                // exactly as configured, then ".TXT". An existing file of the same name is passed
                // straight to escreverArquivoTexto.
                arquivo += System.getProperty("file.separator") + "EX" + anoReferencia + mesReferencia + ".TXT";
                try
                {
                    StringUtil.escreverArquivoTexto(arquivo, conteudo.toString());
                    Funcoes.mensagem(this, "Exportação realizada com sucesso.\nArquivo: " + arquivo, Funcoes.MENSAGEM_INFORMACAO);
                }
                catch (Exception e)
                {
                    Funcoes.mensagem(null, "Não foi possível exportar os resultados para o arquivo.\n"
                            + "Mensagem: " + e.getMessage(), Funcoes.MENSAGEM_ERRO);
                }
            }
            
            // The error window opens whenever some lines failed, even if the user cancelled the
            // folder choice.
            if (requisicoesErro.size() > 0)
            {
                JanelaRequisicoesErro janela = JanelaRequisicoesErro.novaInstancia((Window)getTopLevelAncestor());
                janela.setLocationRelativeTo(getTopLevelAncestor());
                janela.setRequisicoes(requisicoesErro);
                janela.setVisible(true);
            }
        }
        else 
        {
            Funcoes.mensagem(this, "Não foi possível realizar a exportação.", Funcoes.MENSAGEM_INFORMACAO);
        }
        
        // Saves filters, period and divider after a completed run, whether or not a file was
        // written.
        gravarParametros();
    }

    /**
     * Builds the legend as a bordered 10×10 swatch in COR_SEM_RELACIONAMENTO next to a small
     * label.
     */
    private void montaPanelLegenda()
    {
        GridBagConstraints c = new GridBagConstraints();
        c.anchor=GridBagConstraints.WEST;
        c.fill=GridBagConstraints.NONE;
        c.gridheight=1;
        c.gridwidth=1;
        c.gridx=0;
        c.gridy=0;
        c.insets=new Insets(1, 2, 1, 1);
        c.weightx=0.0;
        c.weighty=0.0;
        
        JPanel pnlCorLegenda = new JPanel();
        pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
        pnlCorLegenda.setBackground(COR_SEM_RELACIONAMENTO);
        pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
        panelLegenda.add(pnlCorLegenda, c);
        
        JLabel lblLegenda = new JLabel("Exame sem relacionamento");
        lblLegenda.setFont(new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10));
        
        c.gridx++;
        panelLegenda.add(lblLegenda, c);
        c.gridx++;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.weightx=1.0;
        // An empty label with weightx 1 takes the remaining width, keeping the swatch and text
        // pinned to the left.
        panelLegenda.add(new JLabel(""), c);
    }
}

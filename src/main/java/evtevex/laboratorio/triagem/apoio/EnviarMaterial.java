/*
 * Swing form that records materials sent from a stock cell of the current branch to the stock cell
 * linked to a convenio, or to a patient when Variaveis.tipoFilialPadrao is "A", and moves that
 * stock between the two cells. Novo clears the form, loads the station's default origin cell and
 * sets status to 2. Focus-lost handlers look up each typed code and fill its description label,
 * where "Não cadastrado" marks a code that was not found. Materials are gathered in the table
 * through OK; salvar then validates, writes the sent-material record and a stock transfer after a
 * balance check per row, and confirms both together. The label and receipt prints can run before
 * sending, in which case salvar runs first and its code is kept in codigoGerado instead of the
 * form being reset.
 */
package evtevex.laboratorio.triagem.apoio;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.cadastro.CelulaEstoque;
import evtevex.laboratorio.cadastro.Material;
import evtevex.laboratorio.util.impressao.ImprimirEtiquetasMaterialEnviado;
import evtevex.laboratorio.util.impressao.ImprimirReciboMaterialEnviado;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.CelulaEstoqueBean;
import evtevex.model.bean.estoque.SaldoEstoqueCelulaBean;
import evtevex.model.bean.estoque.TransfEstoqueBean;
import evtevex.model.bean.estoque.TransfEstoqueMaterialBean;
import evtevex.model.bean.triagem.MaterialEnviadoBean;
import evtevex.model.bean.triagem.MaterialEnviadoMaterialBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.estoque.TransfEstoqueVO;
import evtevex.model.vo.triagem.MaterialEnviadoVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.PacienteService;
import evtevex.service.estoque.CelulaEstoqueService;
import evtevex.service.estoque.MaterialService;
import evtevex.service.estoque.SaldoEstoqueCelulaService;
import evtevex.service.estoque.TransfEstoqueService;
import evtevex.service.triagem.MaterialEnviadoService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * Screen built on FrmPadrao that handles its own buttons and menu items through actionPerformed,
 * since they are created in the field initializers with this as listener.
 */
public class EnviarMaterial extends FrmPadrao implements ActionListener{

	/**
	 * Holds the origin-cell panel, the destination row, the destination cell row, the material
	 * panel and the button bar, stacked as GridBagLayout rows.
	 */
	protected JPanel panelCentro = new JPanel(new GridBagLayout());
	
	/**
	 * Shown in place of textCodigoPaciente when tipoFilialPadrao is not "A"; montaTela adds only
	 * one of the two to the screen.
	 */
	protected TTextField textCodigoConvenio = new TTextField(5, TTextField.INTEIRO);
    protected TTextField textCodigoPaciente = new TTextField(8, TTextField.INTEIRO);
    
    protected TTextField textCodigoMaterial = new TTextField(5, TTextField.INTEIRO);
    protected TTextField textQuantidadeMaterial = new TTextField(5, TTextField.INTEIRO);
    
    /**
     * Origin stock cell code, filled by pegaCelulaPadraoEstacao on Novo and editable only with the
     * cell-stock access right.
     */
    protected TTextField textCodigoCelulaOrigem = new TTextField(5, TTextField.INTEIRO);
   
    protected JLabel labelDescricaoConvenio = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
    protected JLabel labelDescricaoPaciente = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
    
    /**
     * Destination cell code, never typed: getDadosConvenio or getDadosPaciente copy it from the
     * chosen convenio or patient, and getCelulaDestino parses it when saving.
     */
    protected JLabel labelCodigoCelula = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
    protected JLabel labelDescricaoCelula = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
    
    protected JLabel labelDescricaoMaterial = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
    
    protected JLabel labelDescricaoCelulaOrigem = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
    
    protected JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
    protected JButton buttonEnviar = ComponenteFactory.novoJButton("Enviar", 'E', this);
    protected JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
    /**
     * Opens the popup menu with the two print items instead of printing directly.
     */
    protected JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir \u25BC", 'I', this);
    protected JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
    
    protected JButton buttonBuscaConvenio = ComponenteFactory.novoJButton(this, true);
    protected JButton buttonBuscaPaciente = ComponenteFactory.novoJButton(this, true);
    protected JButton buttonBuscaMaterial = ComponenteFactory.novoJButton(this, true);
    protected JButton buttonBuscaCelulaOrigem = ComponenteFactory.novoJButton(this, true);
    
    protected JButton buttonOKMaterial = ComponenteFactory.novoJButton("OK", this);
    
    protected JPanel panelMaterial = ComponenteFactory.novoJPanel(new GridBagLayout(), new TitledBorder("Materiais"));

    /**
     * Rows hold strings for material code, description and quantity; the COLUNA_ constants index
     * these columns, and the code column is what localizar searches to merge repeated materials.
     */
    protected ModeloGridTable modelo = new ModeloGridTable(new String[]{"Código", "Material", "Quantidade"}); 
    protected JTable tabela = new JTable(modelo);
    
    protected JPopupMenu menu = new JPopupMenu();
    protected JMenuItem itemImprimirEtiqueta = ComponenteFactory.novoJMenuItem(menu, "Etiqueta", this);
    protected JMenuItem itemImprimirRecibo = ComponenteFactory.novoJMenuItem(menu, "Recibo de entrega", this);
    
    /**
     * Form state: 1 means idle with inputs disabled, 2 means an entry opened by Novo.
     * controlaCampos enables controls from it, and salvar passes 0 to gravaAutoCopiaSemCommit when
     * it is 2 and 1 otherwise.
     */
    protected int status = 1;
    
    private final int COLUNA_CODIGO = 0;
    private final int COLUNA_DESCRICAO = 1;
    private final int COLUNA_QTDE = 2;
    
    /**
     * Evaluated during field initialization, before the constructor runs montaTela, so the search
     * button visibility and the enabling in controlaCampos can rely on it.
     */
    private final boolean permitirAlterarCelulaOrigem = Acesso.getAcesso(getModuloAcessoCelulaEstoque());
    /**
     * Code returned by salvar, -1 while nothing has been saved for this entry. Once it is 0 or
     * more, Enviar and Cancelar are disabled, Novo is enabled, and the print items reuse it
     * instead of saving again.
     */
    private int codigoGerado = -1;
    /**
     * True while a row picked with Space is being edited; it locks the destination, the origin
     * cell and the table, so the selected row cannot change until OK writes it back.
     */
    boolean isEditando = false;
    
    /**
     * Material found by the last successful getDadosMaterial, read by adicionarMaterial to refuse
     * materials that need patrimony or are fixed assets; cleared after each add and by
     * limparCampos.
     */
    private MaterialVO materialVO = null;
    
    /**
     * Builds the layout first, then controlaCampos applies the initial idle state (status 1), so
     * all inputs start disabled.
     */
    public EnviarMaterial() {
    	montaTela();
    	controlaCampos();
    }
    
    private void montaTela(){
    	setLayout(new BorderLayout());
    	
    	Funcoes.criaBarraDescricao(this, "Enviar material", "Enviar materiais para laboratório apoiado", "triagem/enviar_material_apoio.jpg");

    	this.add(panelCentro, BorderLayout.CENTER);
    	
    	// Ajusta o tamanho das colunas
		modelo.setColumnSize(new int[]{80, 0, 100}, tabela);
		
		// Constraints reused for the origin-cell panel, then replaced before laying out the main
		// panel.
		GridBagConstraints c = new GridBagConstraints();
		
		// Painel de celula de origem (estacao)
		JPanel panelCelulaOrigem = new JPanel(new GridBagLayout());
		panelCelulaOrigem.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Célula de estoque origem"), BorderFactory.createEmptyBorder(1, 1, 1, 1)));
				
		c.gridx = 0;
		c.gridy = 0;
		JLabel labelAux = new JLabel("Célula estoque:");
		labelAux.setDisplayedMnemonic('s');
		labelAux.setLabelFor(textCodigoCelulaOrigem);
		panelCelulaOrigem.add(labelAux, c);

		Dimension dim = new Dimension(70, 20);
		c.gridx++;
		textCodigoCelulaOrigem.setPreferredSize(dim);
		textCodigoCelulaOrigem.setMinimumSize(dim);
		panelCelulaOrigem.add(textCodigoCelulaOrigem, c);

		dim = new Dimension(20, 20);
		c.gridx++;
		buttonBuscaCelulaOrigem.setPreferredSize(dim);
		buttonBuscaCelulaOrigem.setMinimumSize(dim);
		panelCelulaOrigem.add(buttonBuscaCelulaOrigem, c);
				
		dim = new Dimension(80, 20);
		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;
		labelDescricaoCelulaOrigem.setPreferredSize(dim);
		labelDescricaoCelulaOrigem.setMinimumSize(dim);
		panelCelulaOrigem.add(labelDescricaoCelulaOrigem, c);
		
		// Busca da célula de origem só aparece para quem tem acesso
		buttonBuscaCelulaOrigem.setVisible(permitirAlterarCelulaOrigem);
  	    
		// Adiciona ao painel principal
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.HORIZONTAL;
		Insets ioriginal = c.insets;
		c.anchor = GridBagConstraints.WEST;
		panelCentro.add(panelCelulaOrigem, c);
		
		c.gridx = 0;
	    c.gridy = 1;
	    c.weightx = 0;
	    c.gridwidth = 1;
	    c.fill = GridBagConstraints.NONE;
	    
	    // With tipoFilialPadrao "A" this row asks for a patient code under the "Cliente" caption,
	    // otherwise for a convenio; the same test picks the field, search button and description
	    // label added next.
	    labelAux = Variaveis.tipoFilialPadrao.equals("A") ? new JLabel(" Cliente:") : new JLabel(" Convênio:");
	    labelAux.setDisplayedMnemonic('v');
	    labelAux.setLabelFor(textCodigoConvenio);
	    panelCentro.add(labelAux, c);
	    
	    dim = new Dimension(70, 20);
	    textCodigoConvenio.setPreferredSize(dim);
	    textCodigoConvenio.setMinimumSize(dim);
	    
	    dim = new Dimension(100, 20);
	    textCodigoPaciente.setPreferredSize(dim);
	    textCodigoPaciente.setMinimumSize(dim);
	    
	    c.gridx++;
	    // No right gap, so the code field sits against its search button.
	    c.insets.right = 0;
	    panelCentro.add(Variaveis.tipoFilialPadrao.equals("A") ? textCodigoPaciente : textCodigoConvenio, c);
	    
	    dim = new Dimension(20, 20);
	    buttonBuscaConvenio.setPreferredSize(dim);
	    buttonBuscaConvenio.setMinimumSize(dim);
	    buttonBuscaPaciente.setPreferredSize(dim);
	    buttonBuscaPaciente.setMinimumSize(dim);
	    c.gridx++;
	    c.insets.left = 0;
	    panelCentro.add(Variaveis.tipoFilialPadrao.equals("A") ? buttonBuscaPaciente : buttonBuscaConvenio, c);
	    
	    dim = new Dimension(80, 20);
	    labelDescricaoConvenio.setPreferredSize(dim);
	    labelDescricaoPaciente.setPreferredSize(dim);
	    labelDescricaoConvenio.setMinimumSize(dim);
	    labelDescricaoPaciente.setMinimumSize(dim);
	    c.gridx++;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.weightx = 1;
	    c.insets = ioriginal;
	    c.insets.right = 2;
	    panelCentro.add(Variaveis.tipoFilialPadrao.equals("A") ? labelDescricaoPaciente : labelDescricaoConvenio, c);
	    
	    c.insets = ioriginal;
	    c.gridx = 0;
	    c.gridy++;
	    c.fill = GridBagConstraints.NONE;
	    c.weightx = 0;
	    panelCentro.add(new JLabel(" Célula:"), c);
	    
	    // Width matches the field above it in the same column: 100 for the patient field, 70 for
	    // the convenio field.
	    dim = new Dimension(Variaveis.tipoFilialPadrao.equals("A") ? 100 : 70, 20);
	    labelCodigoCelula.setPreferredSize(dim);
	    labelCodigoCelula.setMinimumSize(dim);
	    labelCodigoCelula.setHorizontalAlignment(SwingConstants.RIGHT);
	    c.gridx++;
	    panelCentro.add(labelCodigoCelula, c);
	    
	    dim = new Dimension(80, 20);
	    labelDescricaoCelula.setPreferredSize(dim);
	    labelDescricaoCelula.setMinimumSize(dim);
	    c.gridx++;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.weightx = 1;
	    c.gridwidth = 2;
	    c.insets.right = 2;
	    panelCentro.add(labelDescricaoCelula, c);
	    
	    c.insets = ioriginal;
	    c.gridx = 0;
	    c.gridy++;
	    c.gridwidth = 4;
	    // The material panel takes all spare width and height of the form, leaving the button bar
	    // below at its natural height.
	    c.weightx = c.weighty = 1;
	    c.fill = GridBagConstraints.BOTH;
	    panelCentro.add(panelMaterial, c);
	    
	    c.gridx = 0;
	    c.gridy++;
	    c.weightx = 1;
	    c.weighty = 0;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    panelCentro.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[]{buttonNovo, buttonEnviar, buttonCancelar, buttonImprimir, buttonFechar}), c);
	    
	    c = new GridBagConstraints();
	    c.gridx = 0;
	    c.gridy = 0;
	    c.anchor = GridBagConstraints.WEST;
	    labelAux = new JLabel("Material");
	    labelAux.setDisplayedMnemonic('M');
	    labelAux.setLabelFor(textCodigoMaterial);
	    panelMaterial.add(labelAux, c);
	    
	    c.gridx = 3;
	    labelAux = new JLabel("Quantidade");
	    labelAux.setDisplayedMnemonic('Q');
	    labelAux.setLabelFor(textQuantidadeMaterial);
	    panelMaterial.add(labelAux, c);
	    
	    c.gridx = 0;
	    c.gridy++;
	    dim = new Dimension(70, 20);
	    textCodigoMaterial.setPreferredSize(dim);
	    textCodigoMaterial.setMinimumSize(dim);
	    panelMaterial.add(textCodigoMaterial, c);
	    
	    c.gridx++;
	    dim = new Dimension(20, 20);
	    buttonBuscaMaterial.setPreferredSize(dim);
	    buttonBuscaMaterial.setMinimumSize(dim);
	    panelMaterial.add(buttonBuscaMaterial, c);
	    
	    c.gridx++;
	    c.weightx = 1;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    dim = new Dimension(50, 20);
	    labelDescricaoMaterial.setPreferredSize(dim);
	    labelDescricaoMaterial.setMinimumSize(dim);
	    panelMaterial.add(labelDescricaoMaterial, c);
	    
	    c.gridx++;
	    c.weightx = 0;
	    c.fill = GridBagConstraints.NONE;
	    dim = new Dimension(80, 20);
	    textQuantidadeMaterial.setPreferredSize(dim);
	    textQuantidadeMaterial.setMinimumSize(dim);
	    panelMaterial.add(textQuantidadeMaterial, c);
	    
	    c.gridx++;
	    c.weightx = 0;
	    c.fill = GridBagConstraints.NONE;
	    dim = new Dimension(40, 20);
	    buttonOKMaterial.setPreferredSize(dim);
	    buttonOKMaterial.setMinimumSize(dim);
	    buttonOKMaterial.setMnemonic('O');
	    panelMaterial.add(buttonOKMaterial, c);
	    
	    // The table spans all five columns of the input row above it and fills the rest of the
	    // panel.
	    c.gridwidth = 5;
	    c.gridx = 0;
	    c.gridy++;
	    c.weightx = c.weighty = 1;
	    c.fill = GridBagConstraints.BOTH;
	    panelMaterial.add(new JScrollPane(tabela), c);
	    
	    // Eventos
	    textCodigoConvenio.addFocusListener(new FocusAdapter(){
	    	public void focusLost(FocusEvent e){
	    		getDadosConvenio(textCodigoConvenio.getText());
	    	}
	    });
	    
	    textCodigoPaciente.addFocusListener(new FocusAdapter(){
	    	public void focusLost(FocusEvent e){
	    		getDadosPaciente(textCodigoPaciente.getText());
	    	}
	    });
	    
	    textCodigoMaterial.addFocusListener(new FocusAdapter(){
	    	public void focusLost(FocusEvent e){
	    		getDadosMaterial(textCodigoMaterial.getText());
	    	}
	    });
	    
	    textCodigoCelulaOrigem.addFocusListener(new FocusAdapter(){
	    	public void focusLost(FocusEvent e){
	    		getDadosCelulaOrigem(textCodigoCelulaOrigem.getText());
	    	}
	    });
	    
	    // Delete removes the selected row after confirmation. Space
	    // copies the selected row into the material fields and switches OK to overwrite that row.
	    tabela.addKeyListener(new KeyAdapter(){
	    	public void keyPressed(KeyEvent e){
	    		if (e.getKeyCode() == KeyEvent.VK_DELETE){
	    			// Delete with a row selected removes it only after a yes answer, then
	    			// controlaCampos refreshes Imprimir, which needs at least one row.
	    			if (tabela.getSelectedRow() > -1){ 
	    				if (Funcoes.mensagem(EnviarMaterial.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION){
	    					modelo.removeLine(tabela.getSelectedRow());
		    	    		controlaCampos();
	    				}
	    			}
	    		}
	    		else if (e.getKeyCode() == KeyEvent.VK_SPACE){
	    			// The copied values are the row's stored strings, so the quantity shown is the
	    			// possibly merged total. controlaCampos then disables the table, which keeps
	    			// this selection for the overwrite in adicionarMaterial.
	    			if (tabela.getSelectedRow() > -1){ 
	    				textCodigoMaterial.setText(modelo.getValueAt(tabela.getSelectedRow(), COLUNA_CODIGO).toString());
	    				labelDescricaoMaterial.setText(modelo.getValueAt(tabela.getSelectedRow(), COLUNA_DESCRICAO).toString());
	    				textQuantidadeMaterial.setText(modelo.getValueAt(tabela.getSelectedRow(), COLUNA_QTDE).toString());
	    				isEditando = true;
	    				controlaCampos();
	    				ScreenUtil.requisitarFoco(textCodigoMaterial);
	    			}    			
	    		}
	    	}
	    });
    }
    
    /**
     * Checks in order: origin cell, convenio (patient when tipoFilialPadrao is "A"), at least one row, then origin different from
     * destination. "Não cadastrado" is the marker the lookups write when a code is not found, so a
     * numeric code with that label is rejected.
     */
    private boolean validaEnviar(){
    	// The origin field must be numeric and its description must not be the not-found marker;
    	// an empty origin, as left by pegaCelulaPadraoEstacao when the station has no default
    	// cell, fails here.
    	if (Funcoes.isNumeric(textCodigoCelulaOrigem.getText()) && !labelDescricaoCelulaOrigem.getText().equals("Não cadastrado")){
    		// The destination check follows tipoFilialPadrao: the patient field and label for "A",
    		// the convenio ones otherwise. The message below names the convenio in both cases.
    		if (Variaveis.tipoFilialPadrao.equals("A") ? (Funcoes.isNumeric(textCodigoPaciente.getText()) && !labelDescricaoPaciente.getText().equals("Não cadastrado")) : (Funcoes.isNumeric(textCodigoConvenio.getText()) && !labelDescricaoConvenio.getText().equals("Não cadastrado"))){
    			if (modelo.getRowCount() == 0){
    				Funcoes.mensagem(this, "Nenhum material foi adicionado para ser enviado", Funcoes.MENSAGEM_AVISO);
    				return false;
    			}
    			// Compared only when both codes are numeric; for example, origin "5" with a
    			// convenio whose cell is 5 is refused.
    			if (Funcoes.isNumeric(textCodigoCelulaOrigem.getText()) && Funcoes.isNumeric(labelCodigoCelula.getText()) && Integer.parseInt(textCodigoCelulaOrigem.getText()) == Integer.parseInt(labelCodigoCelula.getText())){
    				Funcoes.mensagem(this, "A célula de estoque de origem é a mesma de destino, não é permitido transferir materiais para a mesma célula de estoque", Funcoes.MENSAGEM_AVISO);
    				return false;
    			}
    		}        
    		else{
    			Funcoes.mensagem(this, "O convênio de destino dos materiais deve ser informado", Funcoes.MENSAGEM_AVISO);
    			return false;
    		}
    	}
    	else{
    		Funcoes.mensagem(this, "A célula de estoque origem deve ser informada", Funcoes.MENSAGEM_AVISO);
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Derives each control's enabled flag from status, codigoGerado, isEditando,
     * permitirAlterarCelulaOrigem and the row count, so it must be called after any of these
     * change. Example: after a print saved the entry (status 2, codigoGerado 10), Novo and
     * Imprimir are on and Enviar and Cancelar off, while the code fields stay enabled because they
     * depend only on status and isEditando.
     */
    protected void controlaCampos(){
    	buttonNovo.setEnabled(status == 1 || codigoGerado >= 0);
    	buttonEnviar.setEnabled(status != 1 && codigoGerado < 0);
    	buttonCancelar.setEnabled(status != 1 && codigoGerado < 0);
    	buttonImprimir.setEnabled(status != 1 && modelo.getRowCount() > 0);
    	
    	textCodigoConvenio.setEnabled(status != 1 && !isEditando);
    	buttonBuscaConvenio.setEnabled(status != 1 && !isEditando);
    	
    	textCodigoPaciente.setEnabled(status != 1 && !isEditando);
    	buttonBuscaPaciente.setEnabled(status != 1 && !isEditando);
    	
    	textCodigoMaterial.setEnabled(status != 1);
    	buttonBuscaMaterial.setEnabled(status != 1);
    	
    	textCodigoCelulaOrigem.setEnabled(permitirAlterarCelulaOrigem && status != 1 && !isEditando);
    	buttonBuscaCelulaOrigem.setEnabled(permitirAlterarCelulaOrigem && status != 1 && !isEditando);
    	
    	textQuantidadeMaterial.setEnabled(status != 1);
    	buttonOKMaterial.setEnabled(status != 1);
    	
    	tabela.setEnabled(status != 1 && !isEditando);
    }
    
    /**
     * Resets the table, fields, labels, codigoGerado and materialVO, but not status or isEditando;
     * callers set status and call controlaCampos themselves.
     */
    protected void limparCampos(){
    	modelo.clear();
    	
    	textCodigoConvenio.clear();
    	textCodigoPaciente.clear();
    	textCodigoMaterial.clear();
    	textCodigoCelulaOrigem.clear();
    	textQuantidadeMaterial.clear();
    	
    	labelDescricaoConvenio.setText("");
    	labelDescricaoPaciente.setText("");
    	labelDescricaoMaterial.setText("");
    	labelDescricaoCelulaOrigem.setText("");
    	labelCodigoCelula.setText("");
    	labelDescricaoCelula.setText("");
    	
    	codigoGerado = -1;
    	materialVO = null;
    }
    
    /**
     * Asks CelulaEstoqueService for the default cell of the current branch's station. With no
     * result the origin is cleared and marked "Não cadastrado", which validaEnviar rejects.
     * Without the cell-stock right the origin field is disabled, so this default is the only
     * origin such a user can send from. Errors go to ErrorLogger and leave the fields unchanged.
     */
    private void pegaCelulaPadraoEstacao(){
    	try{
	    	CelulaEstoqueBean celula = new CelulaEstoqueService().getCelulaPadraoEstacao(Variaveis.filialPadrao);
	    	if (celula != null){
	    		textCodigoCelulaOrigem.setText(celula.getCodigo().toString());
	    		labelDescricaoCelulaOrigem.setText(celula.getDescricao());
	    	}else{
	    		textCodigoCelulaOrigem.clear();
	    		labelDescricaoCelulaOrigem.setText("Não cadastrado");
	    	}
    	}catch (Exception e) {
    		ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "EnviarMaterial (356)");
    	}
    }
    
	/**
	 * Dispatches on the event source; each branch handles one button or menu item.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonEnviar){
			enviar();
		} else
		if (e.getSource() == buttonNovo){
			// Order matters: clearing first keeps limparCampos from erasing the default origin
			// loaded next, and status becomes 2 before controlaCampos so the inputs are enabled.
			limparCampos();
			pegaCelulaPadraoEstacao();
			status = 2;
			controlaCampos();
			
			// Focus goes to whichever destination field montaTela placed on screen.
			if (Variaveis.tipoFilialPadrao.equals("A")){
				textCodigoPaciente.grabFocus();
			}
			else{
				textCodigoConvenio.grabFocus();
			}
		} else
		if (e.getSource() == buttonCancelar){
			// Everything is discarded only after the user confirms, and the form returns to idle
			// status 1.
			if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION){
				limparCampos();
				status = 1;
				controlaCampos();
			}
		} else
		if (e.getSource() == buttonFechar){
			// Only hides the form; fields keep their content.
			setVisible(false);
		} else
		if (e.getSource() == buttonBuscaConvenio){
			buscaConvenio();
		} else
		if (e.getSource() == buttonBuscaCelulaOrigem){
			buscaCelulaOrigem();
		} else	
		if (e.getSource() == buttonBuscaPaciente){
			buscaPaciente();
		} else
		if (e.getSource() == buttonBuscaMaterial){
			buscaMaterial();
		} else
		if (e.getSource() == buttonImprimir){
			// Shows the popup just below the button, in the parent's coordinates, because getX and
			// getY are relative to that parent.
			menu.show(buttonImprimir.getParent(), buttonImprimir.getX(), buttonImprimir.getY() + buttonImprimir.getHeight());
		} else
		if (e.getSource() == buttonOKMaterial){
			adicionarMaterial();
		} else
		if (e.getSource() == itemImprimirEtiqueta){		
			// The first print saves the entry with the label flag, so salvar neither prints the
			// labels again nor clears the form; a failed save (-1) stops here without printing.
			if (codigoGerado < 0){
				codigoGerado = salvar(true, false);				
				if (codigoGerado < 0){
					return;
				}
			}
			
			try {
				ImprimirEtiquetasMaterialEnviado.imprimir(Variaveis.filialPadrao, String.valueOf(codigoGerado),textCodigoConvenio.getText());
			} catch (SQLException el) {
				ErrorLogger.mostraMensagem(this, el.getMessage(), el.getStackTrace(), "EnviarMaterial (473)");
			}
					
			// Refreshes the buttons now that codigoGerado is set: Enviar and Cancelar turn off and
			// Novo turns on.
			controlaCampos();
		} else
		if (e.getSource() == itemImprimirRecibo){
			// Same as the label branch but with the receipt flag, so salvar offers only the
			// labels.
			if (codigoGerado < 0){
				codigoGerado = salvar(false, true);				
				if (codigoGerado < 0){
					return;
				}
			}
			
			try {
				ImprimirReciboMaterialEnviado.imprimir(Variaveis.filialPadrao, String.valueOf(codigoGerado),textCodigoConvenio.getText());
			} catch (SQLException el) {
				ErrorLogger.mostraMensagem(this, el.getMessage(), el.getStackTrace(), "EnviarMaterial (484)");
			}
			controlaCampos();
		}
	}
	
	/**
	 * Adds the typed material to the table, merging it into an existing row or overwriting the row
	 * under edit.
	 */
	private void adicionarMaterial(){
		// The destination cell label holds "Não cadastrado" when the chosen convenio or patient
		// has no stock cell, so no material can be added until one with a cell is chosen.
		if (labelDescricaoCelula.getText().equals("Não cadastrado")){
			Funcoes.mensagem(this, "Não é possível enviar materiais sem uma célula de estoque relacionada", Funcoes.MENSAGEM_AVISO);
			return;
		}else if (materialVO != null ){
			// The flags are tested only when getImobilizado is not null, since it is read as a
			// boolean in the test below.
			if (materialVO.getImobilizado() != null){
				if (materialVO.getSolicitarPatrimonio() || materialVO.getImobilizado() 
						|| materialVO.getSolicitarPatrimonio()){
					Funcoes.mensagem(this, "Não é possível enviar materiais que requerem patrimônio ou sejam imobilizados", Funcoes.MENSAGEM_AVISO);
					return;
				}
			}
		}
		
		// Needs a numeric code that was found and a numeric quantity; otherwise nothing is added,
		// yet the inputs below are still cleared and isEditando is left as it was.
		if (Funcoes.isNumeric(textCodigoMaterial.getText()) && !labelDescricaoMaterial.getText().equals("Não cadastrado") && Funcoes.isNumeric(textQuantidadeMaterial.getText())){
			// localizar searches column 0 for the code text and gives -1 when it is absent.
			int pos = modelo.localizar(0, textCodigoMaterial.getText());
			
			if (pos > -1 && !isEditando){
				// Material já na lista: soma a quantidade informada
    			BigDecimal qtde = new BigDecimal(Funcoes.limpaDecimal(modelo.getValueAt(pos, COLUNA_QTDE).toString()));
    			qtde = qtde.add(new BigDecimal(Funcoes.limpaDecimal(textQuantidadeMaterial.getText())));
    			// The fraction of the sum is kept: a row holding "2" plus an input of "1.5"
    			// is stored as "3.5".
    			modelo.setValueAt(qtde.toPlainString(), pos, COLUNA_QTDE);
			}
			else if (isEditando){
				// Writes back to the row selected when Space was pressed; the table is disabled
				// while editing, so the selection is still that row. The typed quantity replaces
				// the old one instead of being added to it.
				modelo.setValueAt(textCodigoMaterial.getText(), tabela.getSelectedRow(), COLUNA_CODIGO);
				modelo.setValueAt(labelDescricaoMaterial.getText(), tabela.getSelectedRow(), COLUNA_DESCRICAO);
				modelo.setValueAt(textQuantidadeMaterial.getText(), tabela.getSelectedRow(), COLUNA_QTDE);
			}
			else{
				// New row with the quantity exactly as typed.
				modelo.addLine(new String[]{textCodigoMaterial.getText(), labelDescricaoMaterial.getText(), textQuantidadeMaterial.getText()});
			}
			isEditando = false;
		}
		controlaCampos();
		
		textCodigoMaterial.clear();
		labelDescricaoMaterial.setText("");
		textQuantidadeMaterial.clear();
		
		materialVO = null;
		
		ScreenUtil.requisitarFoco(textCodigoMaterial);
	}
	
	/**
	 * Saves at most once per entry: if a print already saved it, Enviar does nothing more. After a
	 * plain successful send, salvar has already cleared the form and reset codigoGerado, and this
	 * assignment then stores the returned code until the next Novo clears it.
	 */
	private void enviar(){
		if (codigoGerado < 0){
			codigoGerado = salvar(false, false);
		}
	}
	
	/**
	 * Origin cell in the current branch, parsed from the origin field, which validaEnviar has
	 * already checked is numeric.
	 */
	private CelulaEstoqueVO getCelulaOrigem(){
		CelulaEstoqueVO celula = new CelulaEstoqueVO();
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		celula.setFilial(filial);
		celula.setCodigo(Integer.parseInt(textCodigoCelulaOrigem.getText()));
		
		return celula;
	}
	
	/**
	 * Destination cell parsed from labelCodigoCelula; a non-numeric value throws
	 * NumberFormatException, which salvar catches before undoing the writes.
	 */
	private CelulaEstoqueVO getCelulaDestino(){
		CelulaEstoqueVO celula = new CelulaEstoqueVO();
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		celula.setFilial(filial);
		celula.setCodigo(Integer.parseInt(labelCodigoCelula.getText()));
		
		return celula;
	}
	
	private ConvenioVO getConvenio(){
		ConvenioVO convenio = new ConvenioVO();
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		convenio.setFilial(filial);
		convenio.setCodigo(Integer.parseInt(textCodigoConvenio.getText()));
		
		return convenio;
	}
	
	/**
	 * Parses textCodigoPaciente; getMaterialEnviado calls it only when tipoFilialPadrao is "A".
	 */
	private PacienteVO getPaciente(){
		PacienteVO paciente = new PacienteVO();
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		paciente.setFilial(filial);
		paciente.setCodigo(Integer.parseInt(textCodigoPaciente.getText()));
		
		return paciente;
	}
	
	/**
	 * Only the login code of the current user is set.
	 */
	private UsuarioVO getUsuario(){
		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);
		
		return usuario;
	}
	
	/**
	 * One line per table row with the material, its description and its quantity. Each line links
	 * to a VO taken from matEnvBean at this point, before the list itself is set on the bean.
	 */
	private ArrayList<MaterialEnviadoMaterialBean> getListaMaterialEnviadoMaterial(MaterialEnviadoBean matEnvBean){
		ArrayList<MaterialEnviadoMaterialBean> lista = new ArrayList<MaterialEnviadoMaterialBean>();
		
		for (int i = 0; i < modelo.getRowCount(); i++){
			String codigoMaterial = modelo.getValueAt(i, COLUNA_CODIGO).toString();
			// The stored string is parsed as a Double, so a merged "3.5" becomes 3.5.
			Double qtde = Double.parseDouble(modelo.getValueAt(i, COLUNA_QTDE).toString());
			
			MaterialVO material = new MaterialVO();
			FilialVO filial = new FilialVO();
			filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
			material.setFilial(filial);
			material.setCodigo(Integer.parseInt(codigoMaterial));
			material.setDescricao(modelo.getValueAt(i, COLUNA_DESCRICAO).toString());
			
			MaterialEnviadoMaterialBean matBean = new MaterialEnviadoMaterialBean();
    		matBean.setFilial(filial);
    		matBean.setMaterial(material);
    		matBean.setMaterialEnviado((MaterialEnviadoVO) matEnvBean.toVO());
    		matBean.setQuantidade(qtde);
    		
    		lista.add(matBean);
		}
		return lista;
	}
	
	/**
	 * Builds the sent-material header: branch, destination and origin cells, user, current time,
	 * and either the patient or the convenio according to tipoFilialPadrao, followed by its
	 * material lines.
	 */
	private MaterialEnviadoBean getMaterialEnviado(){
		MaterialEnviadoBean matEnv = new MaterialEnviadoBean();
		
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		
		matEnv.setFilial(filial);
		matEnv.setCelulaDestino(getCelulaDestino());
		matEnv.setCelulaOrigem(getCelulaOrigem());
		matEnv.setUsuario(getUsuario());
		matEnv.setDataHora(new Date());
		
		if (Variaveis.tipoFilialPadrao.equals("A")){
			matEnv.setPaciente(getPaciente());
		}
		else{
			matEnv.setConvenio(getConvenio());
		}
		
		matEnv.setListaMateriais(getListaMaterialEnviadoMaterial(matEnv));
		
		return matEnv;
	}
	
	/**
	 * Stock transfer with the same branch, user and origin and destination cells as the sent
	 * record, tagged with origin "M", and with one material line per table row.
	 */
	private TransfEstoqueBean getTransfEstoque(){
    	TransfEstoqueBean transfEstoque = new TransfEstoqueBean();
    	
    	FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		
		transfEstoque.setFilial(filial);
    	transfEstoque.setUsuario(getUsuario());
    	transfEstoque.setDataHora(new Date());
    	transfEstoque.setCelulaOrigem(getCelulaOrigem());
    	transfEstoque.setCelulaDestino(getCelulaDestino());
    	transfEstoque.setOrigem("M");
    	
    	transfEstoque.setMateriais(getMateriaisTransferencia(transfEstoque));    	
    	
    	return transfEstoque;
	}
	
    /**
     * Same row-to-line conversion as getListaMaterialEnviadoMaterial, with each line linked to
     * transfBean's VO.
     */
    private ArrayList<TransfEstoqueMaterialBean> getMateriaisTransferencia(TransfEstoqueBean transfBean){
		ArrayList<TransfEstoqueMaterialBean> lista = new ArrayList<TransfEstoqueMaterialBean>();
		
		for (int i = 0; i < modelo.getRowCount(); i++){ 
    		String codigoMaterial = modelo.getValueAt(i, COLUNA_CODIGO).toString();
    		Double qtde = Double.parseDouble(modelo.getValueAt(i, COLUNA_QTDE).toString());
    		
    		String descricaoMaterial = modelo.getValueAt(i, COLUNA_DESCRICAO).toString();
    		
    		MaterialVO material = new MaterialVO();
    		FilialVO filial = new FilialVO();
    		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
    		material.setFilial(filial);
    		material.setCodigo(Integer.parseInt(codigoMaterial));
    		material.setDescricao(descricaoMaterial);
    		
    		TransfEstoqueMaterialBean matBean = new TransfEstoqueMaterialBean();
    		matBean.setFilial(filial);
    		matBean.setMaterial(material);
    		matBean.setTransfEstoque((TransfEstoqueVO) transfBean.toVO());
    		matBean.setQuantidade(qtde);
    		
    		lista.add(matBean);
    	}
    	
    	return lista;
    }
	   
	/**
	 * Saves the entry and returns its generated code, or -1 when validation fails, stock is short
	 * or a step throws. The two flags say which print the caller is about to run; they change the
	 * print question and keep the form from being reset.
	 */
	private int salvar(boolean imprimindoEtiqueta, boolean imprimindoRecibo){		
		String codigo = "-1";
	  	if (validaEnviar()){
	  		try{
	  			MaterialEnviadoBean bean = getMaterialEnviado();
	  			
	  			// The sent record is written first, without commit, and its code is then read from
	  			// the bean, so the service must have filled it; if it did not, toString throws and
	  			// the catch undoes the write.
	  			new MaterialEnviadoService().gravaAutoCopiaSemCommit(bean, status == 2 ? 0 : 1, Variaveis.filialPadrao, null);
	  			codigo = bean.getCodigo().toString();
	  			
	  			TransfEstoqueService transfService = new TransfEstoqueService();
	  			TransfEstoqueBean transfEstoque = getTransfEstoque();
	  			
	  			for (TransfEstoqueMaterialBean mat : transfEstoque.getMateriais()){	  				  				
	  				// Current balance of this material in the origin cell of the current branch.
	  				SaldoEstoqueCelulaBean saldo = (SaldoEstoqueCelulaBean) new SaldoEstoqueCelulaService().getSaldoAtualEstoqueMaterialCelula(transfEstoque.getFilial().getCodigo().toString(), mat.getMaterial().getCodigo().toString(), transfEstoque.getCelulaOrigem().getCodigo().toString());
	  				// Passes only when a balance exists and is not below the requested quantity:
	  				// balance 3 with quantity 5 fails, balance 5 with quantity 5 passes.
	  				if (saldo != null && !(saldo.getSaldo() < mat.getQuantidade())){  				
	  					continue;
	  				}	  			
	  				// With no balance record, the message shows 0.
	  				Funcoes.mensagem(this, "Quantidade em estoque insuficiente para transferir o material:\n\"" + mat.getMaterial().getDescricao() + "\".\n\nQuantidade em estoque atual: " + Funcoes.formataDecimal(saldo == null ? 0.0 : (saldo.getSaldo().doubleValue())), Funcoes.MENSAGEM_AVISO);

		  			// The sent record was already written above, so a shortage must undo it before
		  			// returning -1; the check stops at the first short material.
		  			Conexao.anulaSQL();
		  		
		  			return -1;
	  			}
	  		
	  			// The transfer is written and reconciled only after every material passed.
	  			// arquivaSQL follows, while each failure path in this method calls anulaSQL
	  			// instead.
	  			transfService.gravaAutoCopiaSemCommit(transfEstoque, status == 2 ? 0 : 1, Variaveis.filialPadrao, null);
	  			transfService.conciliaTransferencia(transfEstoque);
	  			Conexao.arquivaSQL();
	  			
	  			// The question offers only the prints the caller is not doing: with
	  			// imprimindoEtiqueta it offers the receipt, with imprimindoRecibo the labels,
	  			// otherwise both.
	  			String mensagem = "Deseja imprimir as etiquetas de identificação e o recibo de entrega dos materiais?";
	  			if (imprimindoEtiqueta){
	  				mensagem = "Deseja imprimir o recibo de entrega dos materiais?";
	  			}
	  			else if (imprimindoRecibo){
	  				mensagem = "Deseja imprimir as etiquetas de identificação dos materiais?";
	  			}
	  			
	  			// Imprime o que ainda não foi impresso (etiquetas e/ou recibo)
	  			if (Funcoes.mensagem(this, mensagem, Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION){
	  				// The splash stays up while printing and is removed only when both prints
	  				// return normally.
	  				SplashMensagem splash = SplashMensagem.getInstancia(this);
	  				splash.mostrar("Aguarde... Imprimindo...");
	  				
	  				if (!imprimindoEtiqueta){
	  					ImprimirEtiquetasMaterialEnviado.imprimir(Variaveis.filialPadrao, codigo,textCodigoConvenio.getText());
	  				}
	  				
	  				if (!imprimindoRecibo){
	  					ImprimirReciboMaterialEnviado.imprimir(Variaveis.filialPadrao, codigo,textCodigoConvenio.getText());	  				
	  				}
	  				
	  				splash.apagar();
	  			}
	  			
	  			// Only a plain send resets the form; when called for a print the fields stay, so
	  			// the caller can print with the convenio text and the returned code.
	  			if (!imprimindoEtiqueta && !imprimindoRecibo){
		  			status = 1;
		  			limparCampos();
		  			controlaCampos();
	  			}
	  		}
	  		catch (Exception e) {
	  			// A failure of anulaSQL itself is ignored, so the original error is the one shown.
	  			try {
	  				// Desfaz a transação
	  				Conexao.anulaSQL();
	  			} catch (Exception e1) {
	  				// Nao faz nada
	  			}
	  			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "EnviarMaterial (567)");
	  			return -1;
	  		}
	  		
	  	}
	  	
	  	// codigo is still "-1" when validaEnviar failed, and validaEnviar has already shown its
	  	// message.
	  	return Integer.parseInt(codigo);
	}
	
	/**
	 * Returns this form's access module identifier as a long parsed from a fixed string.
	 */
	public static long getModuloAcesso(){
        return Long.parseLong("0300400400");
    }
	
	/**
	 * Identifier checked through Acesso.getAcesso when the form is built, to set
	 * permitirAlterarCelulaOrigem.
	 */
	public static long getModuloAcessoCelulaEstoque(){
        return Long.parseLong("0300400401");
    }
  
	/**
	 * Opens the convenio search; a chosen row's "con_codigo" is copied into the field and focus
	 * returns there, and the description fills when the field later loses focus. A cancelled
	 * search (null) leaves the field unchanged.
	 */
	private void buscaConvenio(){
		Hashtable resultado = Pesquisas.convenio(getTopLevelAncestor(), false, true);
		if (resultado != null){
			textCodigoConvenio.setText(resultado.get("con_codigo").toString());
		}
		
		textCodigoConvenio.requestFocus();
	}
	
	/**
	 * Patient search limited to the current branch; a chosen row's "pac_codigo" fills the field
	 * and focus returns to it.
	 */
	private void buscaPaciente(){
		Hashtable resultado = Pesquisas.paciente(getTopLevelAncestor(), Variaveis.filialPadrao, true, false, false, false);
		if (resultado != null){
			textCodigoPaciente.setText(resultado.get("pac_codigo").toString());
		}
		
		textCodigoPaciente.requestFocus();
	}
	
    /**
     * Searches only active materials; the boolean passed comes from the user's access to the
     * material module.
     */
    private void buscaMaterial(){
    	AbstractThreadVO vo = new MaterialService().pesquisaAtivosVO(getTopLevelAncestor(), new MaterialVO(), "Pesquisando material", Acesso.getAcesso(Material.getModuloAcesso()));
    	if (vo != null){
			textCodigoMaterial.setText(((MaterialVO) vo).getCodigo().toString());
		}
		
    	textCodigoMaterial.requestFocus();
	}
	
    /**
     * Cell search whose boolean comes from the user's access to the stock cell module; a chosen
     * cell's code fills the origin field.
     */
    private void buscaCelulaOrigem(){
    	AbstractThreadVO vo = new CelulaEstoqueService().pesquisaVO(getTopLevelAncestor(), new CelulaEstoqueVO(), "Pesquisando célula de estoque", Acesso.getAcesso(CelulaEstoque.getModuloAcesso()));
    	if (vo != null){
			textCodigoCelulaOrigem.setText(((CelulaEstoqueVO) vo).getCodigo().toString());
		}
		
    	textCodigoCelulaOrigem.requestFocus();
	}
	
    /**
     * Clears the destination cell first, so a cell from an earlier convenio or patient never
     * remains. An unknown code marks the convenio "Não cadastrado"; a convenio with no cell marks
     * the cell label, so adicionarMaterial refuses items; an empty code clears the description. On
     * an exception the cell labels stay empty.
     */
    private void getDadosConvenio(String codigo){
    	labelCodigoCelula.setText("");
		labelDescricaoCelula.setText("");
					
    	if (codigo != null && !Funcoes.textoVazio(codigo)){
			try {
				AbstractThreadBean vo = new ConvenioService().getVO(codigo);
				if (vo != null){
					ConvenioVO con = (ConvenioVO) vo.toVO();
					labelDescricaoConvenio.setText(con.getFantasia());
					if (con.getCelulaEstoque() != null){
						labelCodigoCelula.setText(con.getCelulaEstoque().getCodigo().toString());
						labelDescricaoCelula.setText(con.getCelulaEstoque().getDescricao());
					}
					else{
						labelDescricaoCelula.setText("Não cadastrado");
					}
				}
				else{
					labelDescricaoConvenio.setText("Não cadastrado");
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "EnviarMaterial (202)");
			}
		}
    	else{
    		labelDescricaoConvenio.setText("");
    	}
	}
    
    /**
     * Same steps as getDadosConvenio, using the patient's name and stock cell.
     */
    private void getDadosPaciente(String codigo){
    	labelCodigoCelula.setText("");
		labelDescricaoCelula.setText("");
		
    	if (codigo != null && !Funcoes.textoVazio(codigo)){
			try {
				AbstractThreadBean vo = new PacienteService().getVO(codigo);
				if (vo != null){
					PacienteVO pac = (PacienteVO) vo.toVO();
					labelDescricaoPaciente.setText(pac.getNome());
					if (pac.getCelulaEstoque() != null){
						labelCodigoCelula.setText(pac.getCelulaEstoque().getCodigo().toString());
						labelDescricaoCelula.setText(pac.getCelulaEstoque().getDescricao());
					}
					else{
						labelDescricaoCelula.setText("Não cadastrado");
					}
				}
				else{
					labelDescricaoPaciente.setText("Não cadastrado");
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "EnviarMaterial (233)");
			}
		}
    	else{
    		labelDescricaoPaciente.setText("");
    	}
	}
    
    /**
     * getAtivoVO searches active materials of the current branch; a match is kept in materialVO
     * for adicionarMaterial's checks, and an unknown code sets the not-found marker, which
     * adicionarMaterial refuses.
     */
    private void getDadosMaterial(String codigo){
    	if (codigo != null && !Funcoes.textoVazio(codigo)){
			try {
				AbstractThreadBean vo = new MaterialService().getAtivoVO(Variaveis.filialPadrao.toString(), codigo);
				if (vo != null){
					MaterialVO mat = (MaterialVO) vo.toVO();
					labelDescricaoMaterial.setText(mat.getDescricao());
					materialVO = mat;
				}
				else{
					labelDescricaoMaterial.setText("Não cadastrado");
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "EnviarMaterial (266)");
			}
		}
    	else{
    		labelDescricaoMaterial.setText("");
    	}
	}
    
    /**
     * Only confirms that the typed origin cell exists, filling its description or the not-found
     * marker that validaEnviar rejects; the code itself stays in the field.
     */
    private void getDadosCelulaOrigem(String codigo){
    	if (codigo != null && !Funcoes.textoVazio(codigo)){
			try {
				AbstractThreadBean vo = new CelulaEstoqueService().getVO(codigo);
				if (vo != null){
					CelulaEstoqueVO pac = (CelulaEstoqueVO) vo.toVO();
					labelDescricaoCelulaOrigem.setText(pac.getDescricao());
				}
				else{
					labelDescricaoCelulaOrigem.setText("Não cadastrado");
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "EnviarMaterial (471)");
			}
		}
    	else{
    		labelDescricaoCelulaOrigem.setText("");
    	}
	}
    
    /**
     * Opens the search for whichever of the convenio, patient, material or origin-cell fields has
     * focus.
     */
    public void pressioneiF2(){
    	if (textCodigoConvenio.hasFocus()){
			buscaConvenio();
		}
    	else if (textCodigoPaciente.hasFocus()){
    		buscaPaciente();
    	}
    	else if (textCodigoMaterial.hasFocus()){
    		buscaMaterial();
    	}
        
    	if (textCodigoCelulaOrigem.hasFocus()){
    		buscaCelulaOrigem();
    	}
    }
	
    
}

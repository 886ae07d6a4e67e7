package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JOptionPane;

/**
 * Dialog criado para possibilitar a inclusão dos tipos de usuário e suas respectivos descontos
 */
class TiposUsuarioConvenio extends AbstractDialogoOKCancelar implements ActionListener {

	private TTextField textPercentual = new TTextField(10,TTextField.DECIMAL,4);
	private JComboBox comboTipo = new JComboBox();
	private ModeloGridTable modelo = new ModeloGridTable(new String [] {"Percentual","Tipo de usuário"});
	private JTable tabela = new JTable(modelo);
	private JButton buttonOKDesconto = ComponenteFactory.novoJButton("OK", this);
	
	/**
	 * These indices must follow the header order given to modelo.
	 */
	private final int COLUNA_PERCENTUAL=0, COLUNA_TIPO=1;
	
	/**
	 * -1 means OK adds a row; any other value is the row being edited, set by pressing space.
	 */
	private int editandoLinha = -1;

	/**
	 * Método criado para que possa ser aberto o formulário como modal, verificando se a instancia do pai é Dialog ou Frame
	 * @param owner
	 * @return
	 */
	public static TiposUsuarioConvenio novaInstancia(Object owner){
		// Any other owner, including null, yields null, so callers must check.
		if(owner instanceof Dialog)
			return new TiposUsuarioConvenio((Dialog)owner);
		else if(owner instanceof Frame)
			return new TiposUsuarioConvenio((Frame)owner);
		else
			return null;
	}
	
	/**
	 * Construtor padrão à partir de um Dialog
	 * @param pai
	 */
	public TiposUsuarioConvenio(Dialog pai) {
		super(pai,"Tipos de usuário");
		montaTela();
	}

	/**
	 * Construtor padrão à partir de um Frame
	 * @param pai
	 */
	public TiposUsuarioConvenio(Frame pai) {
		super(pai,"Tipos de usuário");
		montaTela();
	}
	
	/**
	 * Disposição dos componentes na tela
	 */
	private void montaTela() {
		this.setSize(new Dimension(500, 300));
		this.setModal(true);
		this.setLocationRelativeTo(this.getParent());
		
		modelo.setColumnSize(new int[] {100,0}, tabela);
		// The combo is filled from the database before layout, ordered by description, with codes
		// kept as strings.
		carregaTipos();

		JPanel p = getPanelCentral();
		p.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;

		p.add(new JLabel("Percentual"),c);
		c.gridx++;

		p.add(new JLabel("Tipo de Usuário"),c);
		c.gridy++;
		c.gridx = 0;

		textPercentual.setPreferredSize(new Dimension(100,20));
		textPercentual.setMinimumSize(new Dimension(100,20));
		textPercentual.setMaximumSize(new Dimension(100,20));
		p.add(textPercentual,c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		comboTipo.setPreferredSize(new Dimension(100,20));
		comboTipo.setMinimumSize(new Dimension(100,20));
		p.add(comboTipo,c);
		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;

		buttonOKDesconto.setPreferredSize(new Dimension(40,20));
		buttonOKDesconto.setMinimumSize(new Dimension(40,20));
		buttonOKDesconto.setMaximumSize(new Dimension(40,20));
		p.add(buttonOKDesconto,c);
		c.gridx = 0 ;
		c.gridy++;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.BOTH;
		p.add(new JScrollPane(tabela),c);

		tabela.addKeyListener(new KeyAdapter() {
			/* (non-Javadoc)
			 * @see java.awt.event.KeyAdapter#keyPressed(java.awt.event.KeyEvent)
			 */
			@Override
			public void keyPressed(KeyEvent e) {
				// Delete removes the selected row only after the user answers YES_OPTION. Space
				// copies the row into the editors, so the next OK overwrites that row.
				if(e.getKeyCode()==KeyEvent.VK_DELETE && tabela.getSelectedRow()>-1){
					if(Funcoes.mensagem(Laboratorio.getInstancia(),"Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION){
						int linha = tabela.getSelectedRow();
						modelo.removeLine(linha);
						if(linha==editandoLinha)
							editandoLinha = -1;
						else if(linha<editandoLinha)
							editandoLinha--;
					}
				}else if(e.getKeyCode()==KeyEvent.VK_SPACE && tabela.getSelectedRow()>-1){
					editandoLinha = tabela.getSelectedRow();
					textPercentual.setText(modelo.getValueAt(editandoLinha, COLUNA_PERCENTUAL).toString());
					comboTipo.setSelectedItem(modelo.getValueAt(editandoLinha, COLUNA_TIPO));
					ScreenUtil.requisitarFoco(textPercentual);
				}
			}
		});
	}

	/**
	 * Método criado para que possam ser carregados os tipos de usuário cadastrados
	 */
	private void carregaTipos() {
		comboTipo.removeAllItems();
		Statement st = Conexao.getStatement();
		try {
			if(st!=null) {
				ResultSet rs = Conexao.executeQuery(st,"select tpu_codigo, tpu_descricao from tipousuario order by tpu_descricao");
				if(rs!=null) {
					while (rs.next()) {
						comboTipo.addItem(new DadosTipoUsuario(rs.getString("tpu_codigo"),rs.getString("tpu_descricao")));
					}
				}
			}
		} catch (SQLException sqlex) {
			ErrorLogger.mostraMensagem(this,sqlex.getMessage(),sqlex.getStackTrace(),"TiposUsuarioConvenio: 5467");
		} finally {
			// The statement is closed even when the query fails.
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Método implementado para fazer a adição do percentual a linha da tabela
	 */
	private void adicionarDesconto() {
		// Invalid percentage text or no selected type adds nothing, but the field is still
		// cleared.
		if(Funcoes.isNumeric(textPercentual.getText()) && comboTipo.getSelectedItem()!=null) {
			DadosTipoUsuario dados = (DadosTipoUsuario) comboTipo.getSelectedItem();
			// The percentage is stripped with limpaDecimal, parsed, and reformatted with the
			// field's decimal mask, so every row shares one format.
			String valor = Funcoes.formataDecimal(textPercentual.getMaskDecimal(), Double.parseDouble(Funcoes.limpaDecimal(textPercentual.getText())));
			// Edit mode replaces both cells of that row and then returns to add mode.
			if(editandoLinha>-1){
				modelo.setValueAt(valor, editandoLinha, COLUNA_PERCENTUAL);
				modelo.setValueAt(comboTipo.getSelectedItem(), editandoLinha, COLUNA_TIPO);
				editandoLinha = -1;
			}else{
				// Add mode matches rows by the type's text. An existing row gets the new
				// percentage, so each type appears only once.
				int pos = modelo.localizar(COLUNA_TIPO,comboTipo.getSelectedItem().toString());
				if(pos<0)
					modelo.addLine(new Object[] {valor, comboTipo.getSelectedItem()});
				else
					modelo.setValueAt(valor, pos, COLUNA_PERCENTUAL);
			}
		}
		textPercentual.clear();
		ScreenUtil.requisitarFoco(textPercentual);
	}

	/**
	 * Método implementado para percorrer a tabela a fim de localizar se o tipo de usuário já foi inserido
	 * @param d DadosTipoUsuario a ser localizado
	 * @return Posição a qual o tipo está localizado, -1 caso não tenha sido encontrado
	 */
	private int tipoAdicionado(DadosTipoUsuario d) {
		// Matches by getCodigo, not by displayed text. Cells that are not DadosTipoUsuario are
		// skipped.
		for(int i = 0; i<modelo.getRowCount(); i++){
			if(modelo.getValueAt(i, COLUNA_TIPO) instanceof DadosTipoUsuario){
				if(((DadosTipoUsuario)modelo.getValueAt(i, COLUNA_TIPO)).getCodigo().equals(d.getCodigo()))
					return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Método implementado para definir o comportamento dos botões slecionados
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==buttonOKDesconto)
			adicionarDesconto();
		else
			super.actionPerformed(e);
	}

	/**
	 * Método implementado para carregar um desconto para um tipo de usuário na tabela
	 * @param percentual Valor percentual a ser adicionado
	 * @param tipo Tipo de usuario a receber o desconto
	 */
	public void adicionaPercentual(String percentual, DadosTipoUsuario tipo) {
		// Null types and types already in the table are ignored; an existing percentage is never
		// replaced here. Non-numeric text makes parseDouble throw.
		if(tipo!=null && tipoAdicionado(tipo)<0){
			String valor = Funcoes.formataDecimal(textPercentual.getMaskDecimal(), Double.parseDouble(Funcoes.limpaDecimal(percentual)));
			modelo.addLine(new Object[] { valor, tipo } );
		}
	}
	
	/**
	 * @return Tabela de percentuais com o tipo de usuário como IDENTIFICADOR e o valor percentual como VALOR
	 */
	public HashMap<DadosTipoUsuario, String> getPercentuais() {
		// Rows without a DadosTipoUsuario in the type cell are left out. Percentages come back as
		// formatted text, and HashMap keeps no row order.
		HashMap<DadosTipoUsuario, String> retorno = new HashMap<DadosTipoUsuario, String>();
		for(int i = 0; i<modelo.getRowCount(); i++){
			if(modelo.getValueAt(i, COLUNA_TIPO) instanceof DadosTipoUsuario){
				retorno.put(((DadosTipoUsuario)modelo.getValueAt(i, COLUNA_TIPO)), modelo.getValueAt(i, COLUNA_PERCENTUAL).toString());
			}
		}
		return retorno;
	}
}

/*
 * A modal dialog for building a batch of exam rows by requisition code, taken from the exam list
 * passed in. Leaving the code field (when auto-add is checked) and pressing Ok both go through
 * addRequisicao, which runs validaRequisicao(true) to copy matching rows into requisicoes and then
 * rebuilds the table. In the table, Delete removes the selected entry and Space loads it back into
 * the fields. Enviar checks the batch counters against the reloaded pending exams before hiding
 * the dialog, and Cancelar empties the batch first, so a caller reading getRequisicoes after the
 * modal call returns gets an empty list on cancel.
 */
package evtevex.laboratorio.interfaceamento.interfaces.manual;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ExameLote extends JDialog implements ActionListener
{
	
	/**
	 * Rows are Object[]; the index fields below pick the requisition, tube, patient, exam and
	 * counter columns in each row.
	 */
	private ArrayList exames;
	
	/**
	 * These column indexes are applied both to exames rows and to the cloned rows kept in
	 * requisicoes, so both lists share one layout.
	 */
	private int indexRequisicao;
	private int indexTubo;
	private int indexNomePaciente;
	private int indexExame;
	private int indexContador;

	private AbstractInterfaceamento equipamento;
	
	private JPanel panelRoot = new JPanel(new GridBagLayout());
	private TTextField textRequisicao = ComponenteFactory.novoTTextField(12, 1);
	private TTextField textNomePaciente = ComponenteFactory.novoTTextField(50, 3);
	private TTextField textContador = ComponenteFactory.novoTTextField(5, 1);
	private JButton buttonAddRequisicao = ComponenteFactory.novoJButton("Ok", 'o', this);
	private ModeloGridTable tableModel = new ModeloGridTable(new String[] {"Código", "Paciente", "Exame"});
	private JTable tableRequisicao = new JTable(tableModel);
	private JScrollPane scrollTable = new JScrollPane(tableRequisicao);
	private JPanel panelButton = new JPanel(new GridBagLayout());
	private JButton buttonEnviar = ComponenteFactory.novoJButton("Enviar", 'e', this);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'c', this);
	private JCheckBox checkBoxAdicionarAuto = ComponenteFactory.novoJCheckBox("Adicionar Auto.", this);
	
	/**
	 * The batch being built: clones of exames rows, kept in the order shown in the table.
	 */
	private ArrayList requisicoes = new ArrayList(); 
	
	public ExameLote( JFrame parent, ArrayList exames, int indexRequisicao, int indexTubo, int indexNomePaciente, int indexExame, int indexContador, AbstractInterfaceamento equipamento)
	{
		super(parent);
		this.setPreferredSize(new Dimension(500, 350));
		this.setTitle("Lote");
		this.setModal(true);
		this.setResizable(false);
		this.setLayout(new BorderLayout());

		this.equipamento = equipamento;
		
		this.checkBoxAdicionarAuto.setSelected(true);
		
		this.tableModel.setColumnSize(new int[]{90, 0, 80}, this.tableRequisicao);
		
		GridBagConstraints c = new GridBagConstraints( );
		
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		this.panelRoot.add(new JLabel("Requisição"), c );

		c.gridx++;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		this.panelRoot.add(new JLabel("Paciente"), c );
		
		// The counter column appears only in counter mode, which shifts the Ok button from grid
		// column 2 to column 3 in the row below.
		if ( this.equipamento.isContadorEnvio() )
		{
			c.gridx++;
			c.gridy = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			this.panelRoot.add(new JLabel("Contador"), c );
		}
		
		this.textRequisicao.setPreferredSize( new Dimension(100, 20) );
		this.textRequisicao.setMinimumSize( new Dimension(100, 20) );
		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		this.panelRoot.add(this.textRequisicao, c );

		this.textNomePaciente.setPreferredSize( new Dimension(90, 20) );
		this.textNomePaciente.setMinimumSize( new Dimension(90, 20) );
		this.textNomePaciente.setEnabled( false );
		this.textNomePaciente.setEditable( false );
		this.textNomePaciente.setFocusable( false );
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		this.panelRoot.add(this.textNomePaciente, c );

		if ( this.equipamento.isContadorEnvio() )
		{
			this.textContador.setPreferredSize( new Dimension(65, 20) );
			this.textContador.setMinimumSize( new Dimension(65, 20) );
			c.gridx++;
			c.gridy = 1;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0;
			this.panelRoot.add(this.textContador, c );
		}

		this.buttonAddRequisicao.setPreferredSize( new Dimension(40, 20) );
		this.buttonAddRequisicao.setMinimumSize( new Dimension(40, 20) );
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		this.panelRoot.add(this.buttonAddRequisicao, c );

		c.gridx = 0;
		c.gridy = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1;
		// Spanning four columns lets the table cover the widest input row: requisition, patient,
		// counter and Ok.
		c.gridwidth = 4;
		this.panelRoot.add(this.scrollTable, c );

		GridBagConstraints cb = new GridBagConstraints();
		cb.gridx = 0;
		cb.gridy = 0;
		cb.anchor = GridBagConstraints.WEST;
		cb.weightx = 1;
		this.panelButton.add(this.checkBoxAdicionarAuto, cb);
		cb.weightx = 0;
		cb.gridx++;
		this.panelButton.add(this.buttonEnviar, cb);
		cb.gridx++;
		this.panelButton.add(this.buttonCancelar, cb);

		// c still carries gridwidth 4 and fill BOTH from the table, so the button panel stretches
		// across the whole width.
		c.gridx = 0;
		c.gridy = 3;
		c.weighty = 0;
		this.panelRoot.add(this.panelButton, c );
		
		/* Inicializa os indices */
		this.exames = exames;
		this.indexRequisicao = indexRequisicao;
		this.indexTubo = indexTubo;
		this.indexNomePaciente = indexNomePaciente;
		this.indexExame = indexExame;
		this.indexContador = indexContador;
		/* Fim inicializa indices */
		
		
		
		this.textRequisicao.addFocusListener( new FocusListener(){

			public void focusGained( FocusEvent e )
			{
			}

			// The first pass only validates and fills the patient name; if it succeeds and
			// auto-add is on, addRequisicao validates again, this time adding the rows.
			public void focusLost( FocusEvent e )
			{
				boolean requisicaoOk = validaRequisicao(false);
				if ( requisicaoOk )
				{
					if ( checkBoxAdicionarAuto.isSelected() )
					{
						addRequisicao();
					}
				}
			}} );

		this.tableRequisicao.addKeyListener(new KeyListener()
		{

			public void keyPressed( KeyEvent e )
			{
				if ( tableRequisicao.getSelectedRowCount() > 0 )
				{
					if ( e.getKeyCode() == KeyEvent.VK_DELETE )
					{
						// The selected table row is used as a list index, which holds because
						// populateTable rebuilds the table in requisicoes order.
						requisicoes.remove( tableRequisicao.getSelectedRow() );
						populateTable();
					}
					else
					if ( e.getKeyCode() == KeyEvent.VK_SPACE )
					{
						// Space only has an effect in counter mode; editaRequisicao ignores it
						// otherwise.
						editaRequisicao();
					}
				}
			}

			public void keyReleased( KeyEvent e )
			{
			}

			public void keyTyped( KeyEvent e )
			{
			}
		});
		
		this.add(panelRoot, BorderLayout.CENTER);
		
		Funcoes.montaEnter( this.panelRoot );
		
		this.pack();
		this.setLocationRelativeTo(null);
	}

	public void actionPerformed( ActionEvent e )
	{
		if ( e.getSource() == this.buttonCancelar )
		{
			// Emptying the list before hiding is what lets the caller tell a cancel from a send.
			this.requisicoes.clear();
			this.setVisible(false);
		}
		else
		if ( e.getSource() == this.buttonAddRequisicao )
		{
			addRequisicao();
		}
		else
		if ( e.getSource() == this.buttonEnviar )
		{
			if (validarLote())
			{
				this.setVisible(false);
			}
		}
	}
	
	/**
	 * The validation result is not checked: the table is rebuilt and the fields cleared whether or
	 * not any row was added.
	 */
	private void addRequisicao()
	{
		this.validaRequisicao(true);
		this.populateTable();
		this.textRequisicao.setText("");
		this.textNomePaciente.setText("");
		ScreenUtil.requisitarFoco( this.textRequisicao );
	}
	
	/**
	 * Splits the typed code into branch, requisition and optional tube by the configured digit
	 * counts. With, say, 2 branch, 6 requisition and 2 tube digits, "0112345603" gives branch
	 * "01", requisition "123456" and tube "03", while "01123456" gives no tube. Any other length
	 * shows a message and returns false. Returns true if at least one matching row was found,
	 * counting rows already in the batch.
	 */
	private boolean validaRequisicao(boolean adicionaLista)
	{
		
		String requisicao = this.textRequisicao.getText();
		String tubo = "";
		String filial = "";
		
		boolean achou = false;
		if ( Funcoes.textoVazio(requisicao) )
		{
			return false;
		}
		
		if (requisicao.length() == ( ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo() ) )
		{
			filial = requisicao.substring( 0, ParametrosGerais.getDigitosTuboFilial() );
			tubo = requisicao.substring( requisicao.length() - ParametrosGerais.getDigitosTuboTubo() );
			requisicao = requisicao.substring( ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() );
		}
		else if (requisicao.length() == (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()) )
		{
			
			filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
			requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial());
			
		}
		else
		{
			Funcoes.mensagem( this, "Requisição inválida!", Funcoes.MENSAGEM_INFORMACAO );
			return false;
		}
		
		// The branch and requisition are joined again without the tube, to compare with the
		// requisition column.
		String reqNew = filial + requisicao; 
		
		for ( int i = 0; i < this.exames.size(); i++ )
		{
			Object[] linha = (Object[])this.exames.get( i );
			String req = linha[this.indexRequisicao].toString(); 
			// The row's tube is normalised by Funcoes.preencheZero to the tube digit count so it
			// can be compared with the scanned tube suffix.
			String tb = Funcoes.preencheZero(linha[this.indexTubo].toString(), ParametrosGerais.getDigitosTuboTubo());
			String exa = linha[this.indexExame].toString();
			
			// With no tube typed, every tube of the requisition matches, so one scan picks all of
			// its exams.
			if ( reqNew.equalsIgnoreCase(req) && (tubo == null || tubo.isEmpty() || tubo.equalsIgnoreCase(tb)) )
			{
				// An entry counts as already added when requisition, tube and exam all match. That
				// still sets achou, so scanning it again adds nothing but shows no "not found"
				// message.
				boolean jaAdicionada = false;
				for ( int j = 0; j < this.requisicoes.size(); j++ )
				{
					Object[] reqAdicionada = (Object[])this.requisicoes.get( j );
					String reqAdic = reqAdicionada[this.indexRequisicao].toString(); 
					String tbAdic = Funcoes.preencheZero(reqAdicionada[this.indexTubo].toString(), ParametrosGerais.getDigitosTuboTubo());
					String exaAdic = reqAdicionada[this.indexExame].toString();
					if ( req.equals( reqAdic ) && tb.equals( tbAdic ) && exa.equals( exaAdic ) )
					{
						jaAdicionada = true;
						achou = true;
					}
				}
				
				if ( !jaAdicionada )
				{
					this.textNomePaciente.setText(linha[this.indexNomePaciente].toString());
					
					if ( adicionaLista )
					{
						// The clone keeps the counter override below from changing the source row
						// in exames.
						Object[] nova = linha.clone();
						// The typed counter replaces the row's counter only in counter mode and
						// only when the field is not empty; otherwise the row keeps its own value.
						if ( this.equipamento.isContadorEnvio() && !Funcoes.textoVazio(this.textContador.getText()) )
							nova[this.indexContador] = this.textContador.getText();
						this.requisicoes.add(nova);
					}
					
					achou = true;
				}
			}
		}
		
		if (!achou)
		{
			Funcoes.mensagem( this, "Requisição não encontrada!", Funcoes.MENSAGEM_INFORMACAO );
		}
		
		return achou;
		
	}
	
	/**
	 * Clears the model row by row and refills it from requisicoes, keeping table row i equal to
	 * list index i.
	 */
	private void populateTable()
	{
		while( this.tableRequisicao.getRowCount() > 0 )
		{
			this.tableModel.removeLine(0);
		}
		for ( int i = 0; i < this.requisicoes.size(); i++ )
		{
			Object[] o = (Object[])this.requisicoes.get( i );
			String[] line = new String[3];
			line[0]	= o[this.indexRequisicao].toString();
			line[1]	= o[this.indexNomePaciente].toString();
			line[2]	= o[this.indexExame].toString();
			this.tableModel.addLine(line);
		}
		this.tableRequisicao.setModel( this.tableModel );
	}

	/**
	 * Returns the live list, not a copy, so the caller sees the batch exactly as the dialog left
	 * it.
	 */
	public ArrayList getRequisicoes()
	{
		return requisicoes;
	}
	
	/**
	 * Reloads the pending exams, then checks each batch entry whose requisition and tube exist in
	 * exames and that has a counter. If that counter is already pending, it shows a message and
	 * returns false at the first such entry, so the dialog stays open.
	 */
	private boolean validarLote()
	{
		( (AbaDefaultPendentes) this.equipamento.examesPendentes ).reloadExames();
		ArrayList pendentes = ( (AbaDefaultPendentes) this.equipamento.examesPendentes ).getExames();
		
		for ( int i = 0; i < this.requisicoes.size(); i++ )
		{
			Object[] req = (Object[])this.requisicoes.get( i );
			int requisicao = Integer.parseInt( req[indexRequisicao].toString() );
			int tubo = Integer.parseInt( req[indexTubo].toString() );
			int row = validaExisteExame( requisicao, tubo );
			if ( row >= 0 )
			{
				if ( req[indexContador] != null )
				{
					int contador = Integer.parseInt( req[indexContador].toString() );
					if ( validaExisteExamePendente( contador, pendentes ) )
					{
						Funcoes.mensagem( this, "O contador "+String.valueOf( contador )+" já esta cadastrado\npara exame que espera retorno!", Funcoes.MENSAGEM_INFORMACAO);
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Linear search comparing requisition and tube as integers, so "0012" and "12" match. Returns
	 * the index of the first match or -1.
	 */
	private int validaExisteExame( int requisicao, int tubo )
	{
		int row = -1;
		int requisicaoExame;
		int tuboExame;
		Object[] exame;
		for (int i = 0; i < this.exames.size(); i++)
		{
			exame = (Object[])this.exames.get(i);
			requisicaoExame = Integer.parseInt( exame[indexRequisicao].toString() );
			tuboExame = Integer.parseInt( exame[indexTubo].toString() );
			if ( (requisicao == requisicaoExame) && (tubo == tuboExame) )
			{
				row = i;
				break;
			}
		}
		return row;
	}
	
	/**
	 * Reads the counter from the same column index in the pending rows, so those rows must use the
	 * exames layout.
	 */
	private boolean validaExisteExamePendente( int contador, ArrayList pendentes )
	{
		int contadorExame;
		Object[] pendente;
		boolean existe = false; 
		for (int i = 0; i < pendentes.size(); i++)
		{
			pendente = (Object[])pendentes.get(i);
			contadorExame = Integer.parseInt( pendente[indexContador].toString() );
			if ( contador == contadorExame )
			{
				existe = true;
				break;
			}
		}
		return existe;
	}

	/**
	 * Loads the selected entry into the fields and moves focus to the counter; the entry itself
	 * stays in the batch unchanged.
	 */
	private void editaRequisicao()
	{
		if ( this.equipamento.isContadorEnvio() )
		{
			int row = this.tableRequisicao.getSelectedRow();
			Object[] req = (Object[])this.requisicoes.get(row);
			
			this.textRequisicao.setText( req[indexRequisicao].toString() );
			this.textNomePaciente.setText( req[indexNomePaciente].toString() );
			this.textContador.setText( req[indexContador].toString() );
			this.textContador.grabFocus();
		}
	}
	
}

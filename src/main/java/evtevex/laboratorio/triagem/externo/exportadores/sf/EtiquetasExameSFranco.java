/*
 * Modal dialog that lists a requisition's exams with code, material, description and label, and
 * lets Salvar close it only when every row has a label. The caller fills rows with adicionarExames
 * before showing it. Once setVisible returns, the caller reads isOK and getEtiqueta for each row.
 * Pressing space or double-clicking loads the selected row into the top panel. OK writes the typed
 * label back to that row and can offer to copy it to all rows that are still empty.
 */
package evtevex.laboratorio.triagem.externo.exportadores.sf;

import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * <p>Title: Etiquetas Exame SFranco</p>
 * Tela utilizada para forçar o preenchimento de etiquetas para todos os
 * exames da requisição que vai ser exportada.
 */
public class EtiquetasExameSFranco extends JDialog implements DisposeListener
{
	private JPanel panelTopo = new JPanel(new BorderLayout());
	private JPanel panelInfoRequisicao = new JPanel(null);
	private JPanel panelEditaEtiqueta = new JPanel(null);
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JPanel panelCentro = new JPanel(new BorderLayout());
	private JButton buttonSalvar = new JButton("Salvar");
	private JButton buttonCancelar = new JButton("Cancelar");
	private JLabel labelFilial = new JLabel("Filial:");
	private JLabel labelRequisicao = new JLabel("Requisição:");
	private JLabel labelPaciente = new JLabel("Paciente:");
	private JLabel labelDescFilial = new JLabel();
	private JLabel labelDescRequisicao = new JLabel();
	private JLabel labelDescPacienteCodigo = new JLabel();
	private JLabel labelDescPacienteNome = new JLabel();
	private JLabel labelEtiqueta = new JLabel("Etiqueta");
	private JLabel labelCodExame = new JLabel();
	private JLabel labelCodMaterial= new JLabel();
	private JLabel labelDescExame = new JLabel();
	private TTextField txtEtiqueta = new TTextField(30);
	private JButton buttonOKEtiqueta = new JButton("OK");
	private JTable tableExame = new JTable();
	private JScrollPane scrollExame = new JScrollPane(tableExame);
	private ModeloGridTable modeloExame = new ModeloGridTable(
			new String[] {"Código", "Mat.","Descrição", "Etiqueta"});
	private Registro requisicao;
	/**
	 * Only Salvar sets this to true; Cancelar resets it. Closing the window any other way leaves
	 * the value it already had.
	 */
	private boolean isOK = false;
	/**
	 * Index of the row loaded into the edit panel; -1 means no row is being edited.
	 */
	private int linhaAlterada = -1;
	public EtiquetasExameSFranco(Frame owner, Registro requisicao)
	{
		super(owner, "Etiquetas de exames");
		this.requisicao = requisicao;
		// Only a Laboratorio owner gets the dialog registered as a dispose listener; any other
		// Frame works without it.
		if (owner instanceof Laboratorio)
			((Laboratorio)owner).addDisposeListener(this);
		try
		{
			jbInit();
		}
		catch (Exception ex)
		{
			ErrorLogger.mostraMensagem(null, ex.getMessage(),ex.getStackTrace());
		}
	}
	public void jbInit() throws Exception
	{
		this.setSize(520, 400);
		//A janela abre centralizada sobre a janela pai.
		this.setLocationRelativeTo(getParent());
		// Because the dialog is modal, setVisible(true) blocks the caller until a button hides it,
		// so isOK can be read right after.
		this.setModal(true);


		/** Parte da tabela */
		this.tableExame.setModel(modeloExame);
		// Widths are given in the same order as the four header columns.
		this.modeloExame.setColumnSize(new int[]{60,60,0,130}, tableExame);




		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(panelTopo, BorderLayout.NORTH);
		this.getContentPane().add(panelBotoes, BorderLayout.SOUTH);
		this.getContentPane().add(panelCentro, BorderLayout.CENTER);

		panelTopo.add(panelInfoRequisicao, BorderLayout.NORTH);
		panelTopo.add(panelEditaEtiqueta, BorderLayout.SOUTH);

		panelInfoRequisicao.setBorder(BorderFactory.createTitledBorder("Informações da requisição"));
		this.panelInfoRequisicao.add(labelFilial);
		this.panelInfoRequisicao.add(labelDescFilial);
		this.panelInfoRequisicao.add(labelRequisicao);
		this.panelInfoRequisicao.add(labelDescRequisicao);
		this.panelInfoRequisicao.add(labelPaciente);
		this.panelInfoRequisicao.add(labelDescPacienteCodigo);
		this.panelInfoRequisicao.add(labelDescPacienteNome);


		this.panelBotoes.add(buttonSalvar);
		this.panelBotoes.add(buttonCancelar);
		this.panelCentro.add(scrollExame, BorderLayout.CENTER);

		panelEditaEtiqueta.setBorder(BorderFactory.createTitledBorder("Exame"));
		panelEditaEtiqueta.add(labelEtiqueta);
		panelEditaEtiqueta.add(labelCodExame);
		panelEditaEtiqueta.add(labelCodMaterial);
		panelEditaEtiqueta.add(labelDescExame);
		panelEditaEtiqueta.add(txtEtiqueta);
		panelEditaEtiqueta.add(buttonOKEtiqueta);

		buttonSalvar.setMnemonic('S');
		buttonCancelar.setMnemonic('C');
		tableExame.setToolTipText("Barra de espaços / duplo clique para editar");

		// These panels use a null layout, so every child needs explicit bounds. The preferred size
		// gives the parent BorderLayout a height to reserve for the panel.
		panelInfoRequisicao.setPreferredSize(new Dimension(100, 65));
		labelFilial.setBounds(5,19,59,20);
		labelDescFilial.setBounds(65,19,89,20);
		labelRequisicao.setBounds(160,19,79,20);
		labelDescRequisicao.setBounds(240,19,89,20);
		labelPaciente.setBounds(5, 40, 59, 20);
		labelDescPacienteCodigo.setBounds(65, 40, 89, 20);
		labelDescPacienteNome.setBounds(155,40,349,20);

		panelEditaEtiqueta.setPreferredSize(new Dimension(100, 45));
		labelCodExame.setBounds(5, 19, 69, 20);
		labelCodMaterial.setBounds(75, 19, 80, 20);
		labelDescExame.setBounds(156,19, 150, 20);
		txtEtiqueta.setBounds(307,19,150,20);
		buttonOKEtiqueta.setBounds(458, 19, 40, 20);
		buttonOKEtiqueta.setMargin(new Insets(2,2,2,2));
		// The header labels are filled once, at build time, from the requisition passed to the
		// constructor.
		labelDescFilial.setText(requisicao.getString("fil_codigo"));
		labelDescRequisicao.setText(requisicao.getString("req_codigo"));
		labelDescPacienteCodigo.setText(requisicao.getString("pac_codigo"));
		labelDescPacienteNome.setText(requisicao.getString("pac_nome"));

		tableExame.grabFocus();

		Funcoes.montaEnter(panelTopo);
		Funcoes.montaEnter(panelBotoes);
		Funcoes.montaEnter(panelCentro);



		ScreenUtil.setBorda(new Component[] {
			labelCodExame, labelCodMaterial, labelDescExame, labelDescFilial,
			labelDescRequisicao, labelDescPacienteCodigo, labelDescPacienteNome},
			new TitledBorder(""));
		/** Listeners */
		this.addComponentListener(new ComponentAdapter()
		{
			public void componentShown(ComponentEvent e)
			{
				// Selecting row 0 when the dialog appears lets the space key edit straight away;
				// an empty table is left unselected.
				if (modeloExame.getRowCount() >0)
				{
					tableExame.setRowSelectionInterval(0, 0);
					tableExame.grabFocus();
				}
			}
		});
		buttonCancelar.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				isOK = false;
				setVisible(false);
			}
		});
		buttonSalvar.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// A single row with a missing label blocks closing, and the error message appears
				// instead.
				if (todosPreenchidos())
				{
					isOK = true;
					setVisible(false);
				}
				else
					Funcoes.mensagem(EtiquetasExameSFranco.this,
									 "Alguns exames estão sem o número da etiqueta, \n"+
									 "é necessário informar para Salvar.",
									 Funcoes.MENSAGEM_ERRO);

			}
		});
		tableExame.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_SPACE)
					alteraLinha(tableExame.getSelectedRow());
			}
		});
		tableExame.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
					alteraLinha(tableExame.getSelectedRow());
			}
		});
		buttonOKEtiqueta.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// If no row was loaded, the typed text is not written anywhere by itself, but the
				// copy-to-all question below can still apply it.
				if (linhaAlterada > -1)
					modeloExame.setValueAt(txtEtiqueta.getText(), linhaAlterada, COLUNA_ETIQUETA);
				// The question is asked only when there are at least two rows. Example: rows hold
				// "", "" and "12", and "77" is typed for row 0. Answering yes gives "77", "77" and
				// "12", so filled rows are never overwritten.
				if (modeloExame.getRowCount() > 1)
				{
					String pergunta = "Deseja aplicar o número da etiqueta para todos os exames?";
					if (Funcoes.mensagem(EtiquetasExameSFranco.this, pergunta, Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
					{
						for (int i = 0; i < modeloExame.getRowCount(); i ++)
						{
							if (Funcoes.textoVazio(modeloExame.getValueAt(i, COLUNA_ETIQUETA).toString()))
								modeloExame.setValueAt(txtEtiqueta.getText(), i, COLUNA_ETIQUETA);
						}
					}
				}
				// Clearing the edit panel and the row index makes a later OK without a new
				// selection apply nothing to a specific row.
				linhaAlterada = -1;
				labelCodExame.setText("");
				labelCodMaterial.setText("");
				labelDescExame.setText("");
				txtEtiqueta.clear();
				tableExame.grabFocus();
			}
		});

	}
	private void alteraLinha(int linha)
	{
		// getSelectedRow returns -1 when nothing is selected, and that case is ignored here.
		if (linha <= -1)
			return;
		linhaAlterada = linha;
		labelCodExame.setText(modeloExame.getValueAt(linhaAlterada, COLUNA_CODIGO).toString());
		labelCodMaterial.setText(modeloExame.getValueAt(linhaAlterada, COLUNA_MATERIAL).toString());
		labelDescExame.setText(modeloExame.getValueAt(linhaAlterada, COLUNA_DESCRICAO).toString());
		txtEtiqueta.setText(modeloExame.getValueAt(linhaAlterada, COLUNA_ETIQUETA).toString());
		txtEtiqueta.grabFocus();
	}
	/**
	 * Informa se o botão OK foi pressionado ou se o botão CANCEL.
	 * @return boolean True se o botão OK foi pressionado.
	 */
	public boolean isOK()
	{
		return isOK;
	}
	/**
	 * The new row is added only when no row with the same code and material exists. Adding an exam
	 * twice therefore leaves a single row holding the first label.
	 */
	public void adicionarExames(String codigo, DadosMaterial material, String descricao,
							 String etiqueta)
	{
		if (!achaDuplicado(codigo, material))
			modeloExame.addLine(new Object[] {codigo, material, descricao, etiqueta});
	}
	public void limpaExames()
	{
		modeloExame.clear();
	}
	public int getCountExames()
	{
		return modeloExame.getRowCount();
	}
	public String getCodigoExame(int linha)
	{
		// An index past the last row gives an empty string instead of an exception.
		if (linha < modeloExame.getRowCount())
			return modeloExame.getValueAt(linha, COLUNA_CODIGO).toString();
		else
			return "";
	}
	public int localizaExame(String codigoExame, DadosMaterial material)
	{
		// The search is delegated to ExameUtil, using this table's code and material columns.
		return ExameUtil.localizaExame(codigoExame, material, modeloExame, COLUNA_CODIGO, COLUNA_MATERIAL);
	}
	public DadosMaterial getDadosMaterial(int linha)
	{
		// The cast works because adicionarExames stores the DadosMaterial object itself in the
		// material column.
		if (linha < modeloExame.getRowCount())
			return (DadosMaterial)modeloExame.getValueAt(linha, COLUNA_MATERIAL);
		else
			return null;
	}
	public String getEtiqueta(int linha)
	{
		// Unlike getCodigoExame, an index out of range here returns null, not an empty string.
		if (linha < modeloExame.getRowCount())
			return modeloExame.getValueAt(linha, COLUNA_ETIQUETA).toString();
		else
			return null;
	}
	/**
	 * These indexes match the order of the header names given to modeloExame; changing one
	 * requires changing the other.
	 */
	public static final int COLUNA_CODIGO = 0;
	public static final int COLUNA_MATERIAL = 1;
	public static final int COLUNA_DESCRICAO = 2;
	public static final int COLUNA_ETIQUETA = 3;
	private boolean achaDuplicado(String codigo, DadosMaterial material)
	{
		boolean retorno = false;
		for (int i = 0; i < modeloExame.getRowCount(); i++)
		{
			// Codes are compared as text and materials with DadosMaterial.equals, so two rows
			// count as duplicates only when both match.
			if (modeloExame.getValueAt(i, COLUNA_CODIGO).toString().equals(codigo)
					&& modeloExame.getValueAt(i, COLUNA_MATERIAL).equals(material))
			{
				retorno = true;
				break;
			}
		}
		return retorno;
	}
	private boolean todosPreenchidos()
	{
		boolean retorno = true;
		for (int i = 0; i< modeloExame.getRowCount(); i ++)
		{
			// A null or blank label makes the check fail at once. An empty table has no rows to
			// check, so it passes.
			if ((modeloExame.getValueAt(i, COLUNA_ETIQUETA) == null)
				|| Funcoes.textoVazio(modeloExame.getValueAt(i, COLUNA_ETIQUETA).toString()))
			{
				return false;
			}
		}
		return retorno;
	}
}

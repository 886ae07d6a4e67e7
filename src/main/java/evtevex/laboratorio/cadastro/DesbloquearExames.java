/*
 * Lists imported exams in a dialog, one row each with filial code, exam code, material
 * abbreviation, description and a button column drawn and edited by ApresentarBotaoEditor with the
 * external lab code. carregarExames replaces the rows from ExameMatColetaVO objects and sorts them
 * by description, which the search field then scans: each edit selects and scrolls to the row that
 * modelo.localizarContendo returns. OK is hidden, leaving only the cancel button, relabelled
 * Fechar.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

class DesbloquearExames extends AbstractDialogoOKCancelar {

	private final int COLUNA_FILIAL = 0;
	private final int COLUNA_CODIGO = 1;
	private final int COLUNA_MATERIAL = 2;
	private final int COLUNA_DESCRICAO = 3;
	private final int COLUNA_BOTAO = 4;
	/**
	 * Index of the ExameMatColetaVO stored as a sixth value in each row, past the five headed
	 * columns.
	 */
	private final int COLUNA_OBJETO = 5;
	
	private JLabel labelLocalizar = new JLabel("Localizar:");
	private TTextField textLocalizar = new TTextField();
	private ModeloGridTable modelo = new ModeloGridTable(new String[]{"Filial", "Código", "Mat", "Exame", "#"}) {

		// Reporting Boolean for column 4 makes the table use the Boolean renderer and editor
		// installed in the constructor, which is how the button column gets drawn and clicked; it
		// is also the only editable column.
		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == 4) {
				return Boolean.class;
			}
			return Object.class;
		}
		
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex == 4;
		}
		
	};
	private JTable tabela = new JTable(modelo);
	
	public DesbloquearExames(Frame pai, int codigoLabExterno) {
		super(pai, "Verificar exames importados");
		buttonOK.setVisible(false);
		buttonCancelar.setText("Fechar");
		textLocalizar.setPreferredSize(new Dimension(100, 20));
		textLocalizar.setMinimumSize(new Dimension(100, 20));
		JPanel panelLocalizar = new JPanel(new BorderLayout());
		panelLocalizar.add(labelLocalizar, BorderLayout.WEST);
		panelLocalizar.add(textLocalizar, BorderLayout.CENTER);
		JPanel panel = getPanelCentral();
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(tabela), BorderLayout.CENTER);
		panel.add(panelLocalizar, BorderLayout.SOUTH);

		tabela.setDefaultRenderer(Boolean.class, new ApresentarBotaoEditor(tabela, codigoLabExterno));
		tabela.setDefaultEditor(Boolean.class, new ApresentarBotaoEditor(tabela, codigoLabExterno));

		modelo.setColumnSize(new int[]{35, 60, 40, 0, 100}, tabela);
		
		ScreenUtil.addDocumentListener(textLocalizar.getDocument(), new Runnable() {
			public void run() {
				// A result of -1 means no match and leaves the current selection alone.
				int pos = modelo.localizarContendo(COLUNA_DESCRICAO, textLocalizar.getText());
				if (pos > -1) {
					tabela.getSelectionModel().setSelectionInterval(pos, pos);
					tabela.scrollRectToVisible(tabela.getCellRect(pos, 0, false));
				}
			}
		});

		setSize(730, 350);
		setLocationRelativeTo(pai);
	}

	public void carregarExames(ExameMatColetaVO[] exames) {
		// A null array keeps the rows already shown; any other array, even an empty one, clears
		// them first.
		if (exames == null) return;
		modelo.clear();
		for (ExameMatColetaVO exame : exames) {
			modelo.addLine(new Object[]{
					exame.getFilial().getCodigo().toString(), 
					exame.getExame().getCodigo(), 
					exame.getMaterial().getAbreviatura(), 
					exame.getExame().getDescricao(), 
					new Boolean(true), 
					exame});
		}
		modelo.ordenarColuna(COLUNA_DESCRICAO);
	}

}

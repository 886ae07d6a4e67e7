/*
 * Modal OK/Cancel dialog that lists alternative materials by code and description and hands back
 * the one the user picks. getTelaMaterialAlternativo drives it: when given a null bean, it asks
 * MaterialService for the branch's alternatives to the typed code. A single match is returned
 * directly, and the dialog opens only when there are several. Each row's MaterialAlternativoBean
 * rides in a third model value with no header, which acaoOk reads back.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.estoque.MaterialAlternativoBean;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.service.estoque.MaterialService;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class VisualizarMateriaisAlternativos extends AbstractDialogoOKCancelar	{

	private final int COLUNA_CODIGO_MATERIAL = 0;
	private final int COLUNA_DESCRICAO_MATERIAL = 1;
	private final int COLUNA_OBJECT_MATERIAL_ALTERNATIVO = 2;
	/**
	 * The model has two headers, but each row also adds the bean as a third value, read back
	 * through COLUNA_OBJECT_MATERIAL_ALTERNATIVO.
	 */
	private ModeloGridTable modelo = new ModeloGridTable(new String[]{"Código","Descrição"});
	private JTable tabela = new JTable(modelo);
	private MaterialAlternativoBean beanAlternativo = null;

	/**
	 * Returns null when the owner is neither a Frame nor a Dialog, so callers must check the
	 * result.
	 */
	public static VisualizarMateriaisAlternativos novaInstancia(Object owner) {

		if (owner instanceof Frame)  {
			return new VisualizarMateriaisAlternativos((Frame)owner);
		}
		else if (owner instanceof Dialog)  {
			return new VisualizarMateriaisAlternativos((Dialog)owner);
		}
		else {
			return null;
		}

	}

	public VisualizarMateriaisAlternativos(Frame owner) {

		super(owner,"Alternativos");
		this.montaTela();

	}

	public VisualizarMateriaisAlternativos(Dialog owner) {

		super(owner,"Alternativos");
		this.montaTela();

	}

	public void setMateriaisAlternativos(ArrayList<MaterialAlternativoBean> alternativos) {

		modelo.clear();

		for (MaterialAlternativoBean s : alternativos) {
			modelo.addLine(new Object[]{s.getMaterial().getCodigo(),s.getMaterial().getDescricao(),s});
		}

		// The first row is preselected so OK works without a click, while an empty list moves
		// focus to the OK button instead.
		if (modelo.getRowCount() > 0) {
			tabela.getSelectionModel().setSelectionInterval(0,0);
			ScreenUtil.requisitarFoco(tabela);
		} else {
			ScreenUtil.requisitarFoco(this.getBotaoOK());
		}

	}

	@Override
	public boolean acaoOk() {

		// With no row selected, the bean from an earlier OK is kept. The result is true only when
		// some bean is held.
		int pos = tabela.getSelectedRow();

		if (pos > -1) {
			beanAlternativo = (MaterialAlternativoBean)modelo.getValueAt(pos,COLUNA_OBJECT_MATERIAL_ALTERNATIVO);
		}

		return beanAlternativo != null;

	}

	private void montaTela() {

		this.setSize(new Dimension(500,300));
		this.setResizable(false);
		ScreenUtil.centralizar(this);

		JPanel panel = this.getPanelCentral();
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(tabela),BorderLayout.CENTER);
		modelo.setColumnSize(new int[] {100,0},tabela);

		tabela.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double-click acts like pressing OK.
				if (e.getClickCount() == 2) {
					buttonOK.doClick();
				}
			}
		});

	}

	public MaterialAlternativoBean getBeanAlternativo() {
		return beanAlternativo;
	}

	public static MaterialBean getTelaMaterialAlternativo(MaterialBean bean, TTextField textCodigoMaterial) {
		// A non-null bean is returned unchanged, and the lookup happens only when bean is null.
		if(bean == null){
			ArrayList<MaterialAlternativoBean> listaMateriaisPorAlternativo = new ArrayList<MaterialAlternativoBean>();
			try{
				listaMateriaisPorAlternativo = new MaterialService().getTodosMateriaisAlternativo(Variaveis.filialPadrao,textCodigoMaterial.getText().toString());

				// A null or empty list gives null, and one alternative returns its material
				// without a dialog. Several alternatives open the dialog, where cancelling or
				// confirming without a selection gives null. Any exception is shown to the user
				// and also gives null.
				if(listaMateriaisPorAlternativo == null){
					return bean;
				}else if(listaMateriaisPorAlternativo.size() == 1){
					bean = (MaterialBean)listaMateriaisPorAlternativo.get(0).getMaterial().toBean();
					return bean;
				}else if(listaMateriaisPorAlternativo.size() > 1){
					VisualizarMateriaisAlternativos visualizarMateriais = novaInstancia(Laboratorio.getInstancia());
					if(visualizarMateriais == null) {
						return bean;
					}
					visualizarMateriais.setMateriaisAlternativos(listaMateriaisPorAlternativo);
					visualizarMateriais.setVisible(true);
					if (visualizarMateriais.getOK() && visualizarMateriais.acaoOk()) {
						bean = (MaterialBean) visualizarMateriais.getBeanAlternativo().getMaterial().toBean();
						return bean;
					}else{
						return null;
					}
				}
			}catch(Exception e){
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),"Não é possível carregar os dados do material alternativo.\n" + e.getMessage(),e.getStackTrace());
				return null;
			}
		}

		return bean;
	}

}

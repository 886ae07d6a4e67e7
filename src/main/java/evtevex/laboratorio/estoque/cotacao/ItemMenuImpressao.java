package evtevex.laboratorio.estoque.cotacao;

import evtevex.model.vo.cadastro.LayoutVO;

import javax.swing.JMenuItem;

/**
 * Esta classe modela um objeto MenuItem ampliado, associado a um LayoutVO.
 */
class ItemMenuImpressao extends JMenuItem {
	private LayoutVO layout;

	
	/**
	 * Construtor da classe ItemMenuImpressão, que nescessita de um LayoutVO
	 * @param vo
	 */
	public ItemMenuImpressao(LayoutVO vo) {
		super(vo.getDescricao());
		layout = vo;
	}

	/**
	 * Metodo que retorna o valor de layout.
	 * @return LayoutVO
	 */
	public LayoutVO getLayoutVO() {
		return layout;
	}
}

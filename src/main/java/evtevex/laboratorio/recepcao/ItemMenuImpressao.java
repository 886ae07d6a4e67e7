/*
 * Menu item that shows a layout's description as its text and keeps that LayoutVO, so a handler
 * can get it back through getLayoutVO.
 */
package evtevex.laboratorio.recepcao;

import evtevex.model.vo.cadastro.LayoutVO;

import javax.swing.JMenuItem;

/**
 * Item do menu de layout
 */
@SuppressWarnings("serial")
class ItemMenuImpressao extends JMenuItem
{
	private LayoutVO layout;

    public ItemMenuImpressao( LayoutVO vo )
    {
        super( vo.getDescricao() );

        this.layout = vo;
    }

    public LayoutVO getLayoutVO()
    {
    	return layout;
    }
}

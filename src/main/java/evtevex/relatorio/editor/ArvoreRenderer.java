/*
 * Paints each node of a JTree as a label. The icon depends on the class of the node's user object,
 * and the colours follow the look and feel's tree selection colours. JTree paints a cell by
 * stamping the component this renderer returns, so the same label is restyled on every call and
 * returned. getIconeValor picks among icons loaded once in the constructor.
 */
package evtevex.relatorio.editor;

import evtevex.relatorio.editor.item.Banda;
import evtevex.relatorio.editor.item.CampoBanco;
import evtevex.relatorio.editor.item.CodigoBarras;
import evtevex.relatorio.editor.item.CodigoQRCode;
import evtevex.relatorio.editor.item.Expressao;
import evtevex.relatorio.editor.item.Imagem;
import evtevex.relatorio.editor.item.ItemInvalido;
import evtevex.relatorio.editor.item.Rotulo;
import evtevex.util.ImagemUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class ArvoreRenderer extends JLabel implements TreeCellRenderer
{
	// ********************************************************************************
	// Atributos
	// ********************************************************************************
	// icones
	private Icon pagina;
	private Icon banda;
	private Icon rotulo;
	private Icon campoBanco;
	private Icon expressao;
	private Icon codigoBarras;
	private Icon imagem;
	private Icon invalido;
	private Icon codigoQRCode;
	// cores
	protected Color corTextoSelecionado;
	protected Color corTextoNaoSelecionado;
	protected Color corFundoSelecionado;
	protected Color corFundoNaoSelecionado;
	protected Color corBordaSelecionado;

	// ********************************************************************************
	// Construtores
	// ********************************************************************************
	public ArvoreRenderer()
	{
		// JLabel is not opaque by default, so without this the selection background set below
		// would never be painted.
		setOpaque(true);
		setHorizontalAlignment(LEFT);
		// icones
		pagina = ImagemUtils.carregaImagemEvtevex("editor/pagina_16x16.jpg");
		// Each icon is loaded once here and shared by every cell that shows that item type.
		banda = ImagemUtils.carregaImagemEvtevex("editor/banda_16x16.jpg");
		rotulo = ImagemUtils.carregaImagemEvtevex("editor/rotulo_16x16.jpg");
		campoBanco = ImagemUtils.carregaImagemEvtevex("editor/campo_banco_16x16.jpg");
		expressao = ImagemUtils.carregaImagemEvtevex("editor/expressao_16x16.jpg");
		codigoBarras = ImagemUtils.carregaImagemEvtevex("editor/cod_bar_16x16.jpg");
		imagem = ImagemUtils.carregaImagemEvtevex("editor/imagem_16x16.jpg");
		codigoQRCode = ImagemUtils.carregaImagemEvtevex("editor/qrcode_16x16.jpg");
		invalido = ImagemUtils.carregaImagemEvtevex("editor/iconeInvalido.jpg");
		// cores
		corTextoSelecionado = UIManager.getColor("Tree.selectionForeground");
		// Colours are read from UIManager once, at construction, so a later change of look and
		// feel does not reach an existing renderer.
		corTextoNaoSelecionado = UIManager.getColor("Tree.textForeground");
		corFundoSelecionado = UIManager.getColor("Tree.selectionBackground");
		corFundoNaoSelecionado = UIManager.getColor("Tree.textBackground");
		corBordaSelecionado = UIManager.getColor("Tree.selectionBorderColor");
	}

	// ********************************************************************************
	// Métodos
	// ********************************************************************************
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus)
	{
		// Only DefaultMutableTreeNode values are styled; any other value gets the label back as it
		// already stands.
		if (value instanceof DefaultMutableTreeNode)
		{
			// The node's toString supplies the text, and its user object, not the node itself,
			// chooses the icon.
			setText(((DefaultMutableTreeNode) value).toString());
			// icone
			Icon icone = getIconeValor(((DefaultMutableTreeNode) value).getUserObject());
			if (icone != null)
			{
				setIcon(icone);
			}
			// cores
			setForeground(selected ? corTextoSelecionado : corTextoNaoSelecionado);
			// Only the selected flag changes colours; hasFocus and corBordaSelecionado play no
			// part here.
			setBackground(selected ? corFundoSelecionado : corFundoNaoSelecionado);
			// orientação
			setComponentOrientation(tree.getComponentOrientation());
			// fonte
			setFont(tree.getFont());
		}
		return this;
	}

	// ********************************************************************************
	// Utils
	// ********************************************************************************
	private Icon getIconeValor(Object valor)
	{
		// Checks run in order and the first match wins, so a subclass listed after its superclass
		// would get the superclass's icon. Unknown classes give null.
		if (valor instanceof Pagina)
		{
			return pagina;
		}
		else if (valor instanceof Banda)
		{
			return banda;
		}
		else if (valor instanceof Rotulo)
		{
			return rotulo;
		}
		else if (valor instanceof CampoBanco)
		{
			return campoBanco;
		}
		else if (valor instanceof Expressao)
		{
			return expressao;
		}
		else if (valor instanceof CodigoBarras)
		{
			return codigoBarras;
		}
		else if (valor instanceof Imagem)
		{
			return imagem;
		}
		else if (valor instanceof CodigoQRCode)
		{
			return codigoQRCode;
		}
		else if (valor instanceof ItemInvalido)
		{
			return invalido;
		}
		return null;
	}
}

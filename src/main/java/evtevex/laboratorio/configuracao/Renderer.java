/*
 * Draws tree nodes. Leaves become check boxes, ticked from an ItemAcesso's marked state, and other
 * nodes become labels. Both use the look-and-feel selection background when selected. A leaf whose
 * access number matches an entry in the list is drawn in red.
 */
package evtevex.laboratorio.configuracao;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

class Renderer implements TreeCellRenderer {
	/**
	 * Entries are compared as numbers after Long.parseLong, so leading zeros do not matter:
	 * "300800003" and "0300800003" match the same access. Repeated entries only cause a repeated
	 * match.
	 */
	final String[] ACESSOS_PROIBICAO_LIMITACAO = new String[]{
			"0101700305",
			"0101700307",
			"0200100104",
			"0200100108",
			"0200200102",
			"0200300106",
			"0200300107",
			"0200300108",
			"0200300109",
			"0200300110",
			"0200300111",
			"0200300113",
			"0200400126",
			"0200900115",
			"0200500148",
			"0200500155",
			"0200500166",
			"0200500169",
			"0200500170",
			"0200500171",
			"0200500173",
			"0200500176",
			"0200500178",
			"0200500179",
			"0200500183",
			"0200500186",
			"0200500187",
			"0200600119",
			"0200600120",
			"0200600122",
			"0200700120",
			"0200700130",
			"0200700132",
			"0200900111",
			"0200900116",
			"0200900117",
			"0201000113",
			"0400500113",
			"0400500111",
			"0200700124",
			"0400500112",
			"0400500117",
			"0400500107",
			"0400500114",
			"0400500118",
			"0400100124",
			"0400100134",
			"0400100135",
			"0400300126",
			"0400300135",
			"0400300137",
			"0400100201",
			"0400300301",
			"0400300302",
			"0400300401",
			"0400300402",
			"0400300201",
			"0400500113",
			"0400500111",
			"0400500112",
			"0400500117",
			"0400500107",
			"0400500118",
			"0300100102",
			"0300100302",
			"0300100501",
			"0200100109",
			"0300100503",
			"300800003",
			"0301200101",
			"0600201202",
			"0600201304",
			"0600400110",
			"0600400108",
			"0600400109",
			"0600400507",
			"0600400508",
			"0840102502",
			"0850500102",
			"0200500168",
			"0851800102",
			"0900100002",
			"0000200008",
			"0000200009",
			"0000200010",
			"0105000104",
			"0105000105",
			"1300200404",
			"0105000106",
			"105000107",
			"0105000108",
			"1300200305",
			"200600122",
			"0200600122",
			"0840102303",
			"0840102502",
			"0200700133",
			"840102303",
			"0850400102",
			"0201000115",
			"0100729474",
			"0400100142",
			"0400300142",
			"0400100202",
			"0400300202",
			"0400500120",
			"0400500121",
			"0400500119",
			"0300100103",
			"0300100303",
			"0300100504",
			"0400100143",
			"0400300143",
			"0400500113",
			"0000200016",
			"0201400120",
			"0201400121",
			"0201400122",
			"0201500120",
			"0201500121",
			"0201500122",
			"0600400609",
			"0600400610",
			"0600301101",
			"0400100148",
			"0400300148",
			"0200700137",
			"0200500199",
			"0200700139",
			"0400300151",
			"0400100151",
			"0200500200"
	};

	/*
	 * Folhas são exibidas como caixas de seleção; os demais nós, como rótulos.
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// Read on every call, so a change of look and feel is picked up at the next paint.
		Color selecionado = UIManager.getColor("Tree.selectionBackground");
		if (leaf) {
			// A new component is built for each cell paint, so no state carries over between rows.
			JCheckBox check = new JCheckBox(value.toString());
			// Opaque only when selected; unselected cells let the tree background show through.
			check.setOpaque(selected);
			// Acessos de proibição ou limitação são destacados em vermelho
			if (value instanceof ItemAcesso) {
				// The loop does not stop at the first match, so every entry is parsed on each leaf
				// paint; a match only sets the colour.
				for (int i = 0; i < ACESSOS_PROIBICAO_LIMITACAO.length; i++) {
					if (Long.parseLong(ACESSOS_PROIBICAO_LIMITACAO[i]) == ((ItemAcesso) value).getAcesso()) {
						check.setForeground(Color.RED);
					}
				}
			}
			// Marcar item se estiver acesso verdadeiro
			if (value instanceof ItemAcesso) check.setSelected(((ItemAcesso) value).getMarcado());
			if (selected) check.setBackground(selecionado);
			return check;
		}
		else {
			// Non-leaf nodes get no check box and no red highlight, even if they are ItemAcesso
			// instances.
			JLabel label = new JLabel(value.toString());
			label.setOpaque(selected);
			if (selected) label.setBackground(selecionado);
			return label;
		}
	}
}

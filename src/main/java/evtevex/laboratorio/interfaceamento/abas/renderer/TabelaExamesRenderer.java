package evtevex.laboratorio.interfaceamento.abas.renderer;

import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer responsável pela exibição dos exames na tabela de exames. Implementa
 * ícones que representam determinadas situações em uma determinada coluna.
 */
public class TabelaExamesRenderer
		extends DefaultTableCellRenderer {

	/** Colunas que ficarão centralizadas. */
	protected ArrayList<Integer> centralizadas = new ArrayList<Integer>();

	/** Coluna responsável por indicar se o exame foi digitado/repetido/excessão. */
	protected int coluna_validacao = -1;

	/** Coluna responsável pela data de previsão na data de hoje. */
	protected int coluna_dataPrevisao = -1;

	/** Coluna responsável por verificar se é um exame urgente. */
	protected int coluna_urgente = -1;

	/** Coluna responsável por verificar se é um exame de rotina. */
	protected int coluna_examerotina = -1;

	/** Coluna responsável por indicar se o exame tem flag. */
	protected int coluna_flag = -1;

	/** Coluna responsável por indicar se o exame possui valor de referência alterado. */
	protected int coluna_valorAlterado = -1;

	/** Checkbox que será exibida quando o exame estiver sendo/foi digitado normalmente. */
	protected JCheckBox check = new JCheckBox();

	/** Ícone indicando que o exame está em processo de repetição. */
	protected ImageIcon repetindo =
			ImagemUtils.carregaImagemEvtevex("sit_repetindo.png");

	/** Ícone indicando que o exame tem uma repetição associada. */
	protected ImageIcon com_repeticao =
			ImagemUtils.carregaImagemEvtevex("sit_com_repeticao.png");

	/** Ícone indicando que o exame possui exceção. */
	protected ImageIcon com_excecao =
			ImagemUtils.carregaImagemEvtevex("sit_com_excecao.png");

	/** Ícone indicando que o exame possui flag. */
	protected ImageIcon flag =
			ImagemUtils.carregaImagemEvtevex("sit_flag.png");

	/** Label que conterá o ícone de repetição. */
	protected JLabel label_repetindo = new JLabel(repetindo, JLabel.CENTER);

	/** Label que conterá o ícone de repetição. */
	protected JLabel label_com_repeticao =
			new JLabel(com_repeticao, JLabel.CENTER);

	/** Label que conterá o ícone de exceção. */
	protected JLabel label_com_excecao =
			new JLabel(com_excecao, JLabel.CENTER);

	/** Label que conterá o ícone do flag. */
	protected JLabel label_flag = new JLabel(flag, JLabel.CENTER);

	/** Label que ficará vazia. */
	protected JLabel label_vazio = new JLabel();

	/** Indica se a linha do exame deve ficar destacada. */
	protected boolean destacarExames = false;

	/** Cor do valor alterado. */
	public static final Color COR_VALORALTERADO = new Color(255, 204, 51);

	/**
	 * Cria uma nova instância do renderer da tabela de exames.
	 */
	public TabelaExamesRenderer() {
		// centraliza o checkbox na table
		check.setHorizontalAlignment(JCheckBox.CENTER);
		// Habilita o fundo das labels
		label_repetindo.setOpaque(true);
		// The labels are reused for every cell, and without opacity they would not paint their own
		// background.
		label_com_repeticao.setOpaque(true);
		label_com_excecao.setOpaque(true);
		label_flag.setOpaque(true);
		label_vazio.setOpaque(true);
	}

	/**
	 * Cria uma nova instância do renderer da tabela de exames.
	 * 
	 * @param colunas_centralizadas Índice das colunas que devem ficar
	 *        centralizadas.
	 */
	public TabelaExamesRenderer(ArrayList<Integer> colunas_centralizadas) {
		// The given list is kept by reference, so later additions also change the caller's list; a
		// null or empty list keeps the internal one. Unlike the no-arg constructor, the
		// constructors with arguments leave the checkbox alignment and label opacity at their
		// defaults.
		if (colunas_centralizadas != null && !colunas_centralizadas.isEmpty())
			centralizadas = colunas_centralizadas;
	}

	/**
	 * Cria uma nova instância do renderer da tabela de exames.
	 * 
	 * @param coluna_validacao Índice da coluna onde serão definidos os ícones de
	 *        repetição/exceção/normal.
	 */
	public TabelaExamesRenderer(int coluna_validacao) {
		if (coluna_validacao >= 0)
			this.coluna_validacao = coluna_validacao;
	}

	/**
	 * Cria uma nova instância do renderer da tabela de exames.
	 * 
	 * @param colunas_centralizadas Índice das colunas que devem ficar centralizadas.
	 * @param coluna_validacao Índice da coluna onde serão definidos os ícones de
	 *        repetição/exceção/normal.
	 */
	public TabelaExamesRenderer(ArrayList<Integer> colunas_centralizadas, int coluna_validacao) {
		if (colunas_centralizadas != null && !colunas_centralizadas.isEmpty())
			centralizadas = colunas_centralizadas;

		if (coluna_validacao >= 0)
			this.coluna_validacao = coluna_validacao;
	}

	/**
	 * Adiciona um novo índice de coluna centralizada.
	 * 
	 * @param coluna Índice da coluna a ser centralizada.
	 */
	public void addColunaCentralizada(int coluna) {
		// Duplicates are ignored, so each column index appears at most once.
		if (!centralizadas.contains(coluna))
			centralizadas.add(coluna);
	}

	/**
	 * Adiciona um array de colunas centralizadas.
	 * 
	 * @param colunas Índice das colunas a serem centralizadas.
	 */
	public void addColunasCentralizadas(Integer[] colunas) {
		// Each element is unboxed to int, so neither the array nor any entry may be null.
		for (int coluna : colunas)
			if (!centralizadas.contains(coluna))
				centralizadas.add(coluna);
	}

	/**
	 * Define o índice da coluna onde serão definidos os ícones de
	 * repetição/exceção/normal.
	 * 
	 * @param coluna Índice da coluna onde serão definidos os ícones de
	 *        repetição/exceção/normal.
	 */
	public void setColunaValidacao(int coluna) {
		// Negative indices are ignored here and in the setters below, so no setter can turn a
		// column back off to -1.
		if (coluna >= 0)
			coluna_validacao = coluna;
	}

	/**
	 * Define a coluna onde deve ser indicada se o exame possui flag.
	 * 
	 * @param coluna Índice da coluna
	 */
	public void setColunaFlag(int coluna) {
		if (coluna >= 0)
			coluna_flag = coluna;
	}

	/**
	 * Define o índice da coluna onde estará a data de previsão destes exames.
	 * 
	 * @param coluna Índice da coluna onde se encontra a data de previsão
	 */
	public void setColunaDataPrevisao(int coluna) {
		if (coluna >= 0)
			coluna_dataPrevisao = coluna;
	}

	/**
	 * Define o índice da coluna indicadora de exame de rotina.
	 * 
	 * @param coluna Índice da coluna
	 */
	public void setColunaExameRotina(int coluna) {
		if (coluna >= 0)
			coluna_examerotina = coluna;
	}

	/**
	 * Define o índice da coluna de indicação de exame urgente.
	 * 
	 * @param coluna Índice da coluna
	 */
	public void setColunaUrgente(int coluna) {
		if (coluna >= 0)
			coluna_urgente = coluna;
	}

	/**
	 * Define o índice da coluna indicando que o valor desse exame está fora dos
	 * padrões de referência.
	 * 
	 * @param coluna Índice da coluna
	 */
	public void setColunaValorAlterado(int coluna) {
		if (coluna >= 0)
			coluna_valorAlterado = coluna;
	}

	/**
	 * Define se os valores alterados devem ser destacados.
	 * 
	 * @param destacarExames Se os valores alterados devem ser destacados.
	 */
	public void setDestacarValoresAlterados(boolean destacarExames) {
		this.destacarExames = destacarExames;
	}

	/**
	 * Corrige os índices quando uma nova coluna é inserida através de redefinição
	 * de modelo de tabela.
	 * 
	 * @param coluna_inserida Índice da coluna inserida.
	 */
	public void corrigeIndices(int coluna_inserida) {
		try {
			// Any index at or after the inserted column moves right by one: inserting at 2 turns 2
			// into 3 and leaves 1 alone. Unset indices at -1 stay unset unless the inserted index
			// is negative.
			for (int i = 0; i < centralizadas.size(); i++) {
				int centralizada = centralizadas.get(i);
				if (coluna_inserida <= centralizada)
					centralizadas.set(i, centralizada + 1);
			}
			if (coluna_inserida <= coluna_validacao)
				coluna_validacao++;
			if (coluna_inserida <= coluna_flag)
				coluna_flag++;
			if (coluna_inserida <= coluna_dataPrevisao)
				coluna_dataPrevisao++;
			if (coluna_inserida <= coluna_examerotina)
				coluna_examerotina++;
			if (coluna_inserida <= coluna_urgente)
				coluna_urgente++;
			if (coluna_inserida <= coluna_valorAlterado)
				coluna_valorAlterado++;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** Redefine o método para que seja aplicado renderer diferente na tabela. */
	@Override
	public synchronized Component getTableCellRendererComponent(JTable table,
	  Object value, boolean selected, boolean focused, int row, int column) {
		// The superclass returns this renderer, already holding the cell text. In the validation
		// column the value must be a String holding an integer, or the parse throws before the try
		// block below.
		Component c = super.getTableCellRendererComponent(table, value, selected,
		  focused, row, column);

		// The changed-value border below is set on this component, not on c, so it only shows when
		// c was not swapped.
		Component result = c;

		// verifica para qual coluna é aplicado o renderer específico
		if (column == coluna_validacao) {
			// verifica o conteúdo do exame
			switch (Integer.parseInt((String)value)) {
				// normal
			// checkbox não habilitado
			case 2:
				// The checkbox is shared by every cell, so its selected state must be set on each
				// call.
				check.setSelected(false);
				c = check;
				break;

			// em repetição
			case 3:
				c = label_repetindo;
				break;

			// com repetição
			case 4:
				c = label_com_repeticao;
				break;

			// repetição de repetição
			case 5:
				// A repetition of a repetition shows the same icon as case 3.
				c = label_repetindo;
				break;

			// com exceção
			case 6:
				c = label_com_excecao;
				break;

			// Validado (marca checkbox)
			case 7:
				check.setSelected(true);
				c = check;
				break;

			// Code 12 and any unlisted code show the with-repetition icon.
			case 12:
				c = label_com_repeticao;
				break;

			// padrão
			default:
				c = label_com_repeticao;
			}
		}
		else if (column == coluna_flag) {
			c = label_vazio;
			if (coluna_flag >= 0) {
				// The flag column must hold Boolean values; null or false leaves the empty label.
				Boolean temFlag = (Boolean)table.getValueAt(row, coluna_flag);
				if (temFlag != null && temFlag)
					c = label_flag;
			}
		}
		else {
			// define o valor novamente para redefinir a string no label
			setValue(value);
			if (c instanceof JLabel)
				((JLabel)c).setHorizontalAlignment(centralizadas.contains(column) ? JLabel.CENTER
				  : JLabel.LEADING);
		}

		// These calls change this renderer, not the checkbox or icon labels, so the colors reach
		// only plain text cells.
		if (selected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		}
		else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}

		setFont(table.getFont());

		// A failure here, such as a value of the wrong type in the date column, is printed, and
		// the remaining highlights for this cell are skipped.
		try {
			if (coluna_dataPrevisao >= 0) {
				Date dt = (Date)table.getValueAt(row, coluna_dataPrevisao);
				if (dt != null) {
					Date dtAtual = new Date();

					// The past check runs first, so any moment before now turns red before the
					// same-day test is reached.
					if (dt.before(dtAtual))
						setForeground(Color.RED);
					else if (Funcoes.hoje(Funcoes.formataData(dt)))
						setForeground(Color.BLUE);
					else
						setForeground(table.getForeground());
				}
			}

			// Urgent rows get a lighter red background only when not selected, so the selection
			// color is kept.
			if (coluna_urgente >= 0 && !selected) {

				if (table.getValueAt(row, coluna_urgente) != null &&
				  table.getValueAt(row, coluna_urgente) instanceof Boolean) {
					Boolean bol = (Boolean)table.getValueAt(row, coluna_urgente);
					if (bol)
						setBackground(ScreenUtil.
						  clarearCor(Color.RED, 200));
				}
			}

			if (destacarExames && coluna_valorAlterado >= 0) {
				if (table.getValueAt(row, coluna_valorAlterado) != null &&
				  table.getValueAt(row, coluna_valorAlterado) instanceof Integer) {
					Integer valorAlterado =
							(Integer)table.getValueAt(row, coluna_valorAlterado);

					// Selected rows get the selection colors back, overriding the date and urgency
					// colors. Unselected rows with code 1 get a 3-pixel top and bottom border.
					if (selected) {
						setForeground(table.getSelectionForeground());
						setBackground(table.getSelectionBackground());
					}
					else if (valorAlterado == 1) {
						((JComponent)result).setBorder(BorderFactory.
						  createMatteBorder(3, 0, 3, 0, COR_VALORALTERADO));
					}
				}
			}
			if (coluna_examerotina >= 0) {
				if (table.getValueAt(row, coluna_examerotina) != null &&
				  table.getValueAt(row, coluna_examerotina) instanceof Boolean) {
					Boolean bol =
							(Boolean)table.getValueAt(row, coluna_examerotina);
					// A false value in the routine column makes the cell bold.
					if (!bol) {
						Font f = table.getFont();
						f = new Font(f.getName(), Font.BOLD, f.getSize());
						c.setFont(f);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// The focus border goes on c, so icon and checkbox cells also show focus. The focus colors
		// apply only to editable cells that are not selected.
		if (c != result) {
			((JComponent)c).setBorder(noFocusBorder);
			String chave = (c instanceof JCheckBox) ? "CheckBox." : "Label.";
			c.setForeground(UIManager.getColor(chave + "foreground"));
			c.setBackground(UIManager.getColor(chave + "background"));
		}
		if (focused) {
			Border border = null;
			if (selected) {
				border = UIManager.
				  getBorder("Table.focusSelectedCellHighlightBorder");
			}
			else {
				border = UIManager.
				  getBorder("Table.focusCellHighlightBorder");
			}
			((JComponent)c).setBorder(border);

			if (!selected && table.isCellEditable(row, column)) {
				Color col = null;
				col = UIManager.getColor("Table.focusCellForeground");
				if (col != null) {
					c.setForeground(col);
				}
				col = UIManager.getColor("Table.focusCellBackground");
				if (col != null) {
					c.setBackground(col);
				}
			}
		}

		return c;
	}
}

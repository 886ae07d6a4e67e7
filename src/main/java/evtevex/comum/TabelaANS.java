/*
 * Enumerates the table types by two-digit code and description, plus an entry with empty code and
 * description for the unconfigured state. toString shows code-description, or an empty string for
 * that entry. getTipo finds an entry by code, ignoring case, and getTipos returns every entry
 * ordered by description.
 */
package evtevex.comum;

import java.util.ArrayList;

public class TabelaANS {
	static public enum TiposTabela {
	    Tipo_01("01", "Tabela AMB 90"),
	    Tipo_02("02", "Tabela AMB 92"),
	    Tipo_03("03", "Tabela AMB 96"),
	    Tipo_04("04", "Tabela AMB 99"),
	    Tipo_05("05", "Tabela Brasindice"),
	    Tipo_06("06", "CBHPM"),
	    Tipo_07("07", "Tabela CIEFAS 93"),
	    Tipo_08("08", "Rol de procedimentos ANS"),
	    Tipo_09("09", "Tabela de proc. ambulatoriais SUS"),
	    Tipo_10("10", "Tabela de proc. hospitalares SUS"),
	    Tipo_11("11", "Tabela SIMPRO"),
	    Tipo_12("12", "Tabela TUNEP"),
	    Tipo_13("13", "Tabela VRPO"),
	    Tipo_14("14", "Tabela Intercâmbio Sistema Uniodonto"),
	    Tipo_15("15", "Tabela CIEFAS 2000"),
	    Tipo_16("16", "Tabela TUSS"),
	    Tipo_18("18", "Diárias, taxas e gases medicinais"),
	    Tipo_19("19", "Materiais e Órteses, Próteses e Materiais Especiais (OPME)"),
	    Tipo_22("22", "Procedimentos e eventos em saúde"),
	    Tipo_89("89", "Tabela Própria Proc. não médicos"),
	    Tipo_90("90", "Tabela Própria Pacote Odontológico"),
	    Tipo_94("94", "Tabela própria procedimento"),
	    Tipo_95("95", "Tabela própria materiais"),
	    Tipo_96("96", "Tabela própria medicamentos"),
	    Tipo_97("97", "Tabela própria taxas hospitalares"),
	    Tipo_98("98", "Tabela própria pacotes"),
	    Tipo_99("99", "Tabela própria gases medicinais"),
	    Tipo_00("00", "Tabela própria das operadoras"),
	    /**
	     * Its empty code makes toString return an empty string, and getTipo("") returns this
	     * entry.
	     */
	    Tipo_NAO_CONFIGURADO("", "");

	    public String codigo = null;
	    protected String descricao = null;

	    TiposTabela(String codigo, String descricao) {
	        this.codigo = codigo;
	        this.descricao = descricao;
	    }
	    
	    public String toString() {
	        return (this.codigo.equalsIgnoreCase("")) ? "" : this.codigo + "-" + this.descricao;
	    }

	    /**
	     * Linear search over the declared values. Returns null when no code matches, including for
	     * null input, since equalsIgnoreCase(null) is false.
	     */
	    static public TiposTabela getTipo(String codigo) {
	        TiposTabela[] tabelas = TiposTabela.values();
	        
	        for (int i = 0; i < tabelas.length; i++) {
	            if (tabelas[i].codigo.equalsIgnoreCase(codigo)) {
	                return tabelas[i];
	            }
	        }
	        
	        return null;
	    }
		

	    
		/**
		 * Insertion sort: each value goes before the first listed entry with a greater
		 * description, otherwise at the end, so equal descriptions keep declaration order. The
		 * empty description sorts first. compareTo compares char codes, so Tabela Própria Proc.
		 * lands before Tabela própria materiais, because 'P' precedes 'p'.
		 */
		static public TiposTabela[] getTipos() {
			TiposTabela[] tabelas = TiposTabela.values();
			boolean inserido;
			ArrayList<TiposTabela> lista = new ArrayList<TiposTabela>();

			for (int i = 0; i < tabelas.length; i++) {
				inserido = false;

				for (int j = 0; j < lista.size(); j++) {
					TiposTabela tabela = lista.get(j);
					
					if (tabela.descricao.compareTo(tabelas[i].descricao) > 0) {
						lista.add(j, tabelas[i]);
						inserido = true;
						break;
					}
				}

				if (!inserido) {
					lista.add(tabelas[i]);
				}
			}

			// Copies the ordered list into a fresh array of the same length.
			tabelas = new TiposTabela[lista.size()];

			for (int i = 0; i < lista.size(); i++) {
				tabelas[i] = lista.get(i);
			}

			return tabelas;
		}

	    
	}		
	
}

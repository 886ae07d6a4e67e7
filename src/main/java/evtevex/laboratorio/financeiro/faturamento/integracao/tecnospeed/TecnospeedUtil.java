/*
 * Holds the fixed vocabulary of a service-invoice integration: string tokens naming operations,
 * and enums that map numeric or letter codes to Portuguese display texts. Most enums keep a code
 * and a description, return the description from toString, and expose the code through getCodigo.
 * Their static get methods scan values() in declaration order and return the first constant whose
 * code matches, or null when none does, so callers must check for null. The enums that implement
 * DadosEspeciaisCombo return their code as Object, which lets both integer and letter codes go
 * through the same getter.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed;

import evtevex.laboratorio.financeiro.faturamento.integracao.DadosEspeciaisCombo;

public class TecnospeedUtil {

	/**
	 * Each constant is a lowercase operation token; METODO_CONSULTA, set apart below, is an
	 * ordinary constant like the rest.
	 */
	public static final String METODO_ENVIO_RPS = "envia";
	public static final String METODO_IMPRIME_PDF = "imprime";
	public static final String METODO_EXPORTA_XML = "exportaxml";
	public static final String METODO_CANCELA = "cancela";
	public static final String METODO_RESOLVE = "resolve";
	public static final String METODO_DESCARTA = "descarta";
	
	public static final String METODO_CONSULTA = "consulta";
	
	/**
	 * Codes do not follow declaration order: ENOTAS is declared ninth, so its ordinal() is 8, but
	 * its code is 26, and EQUIPLANO has ordinal 9 but code 8. Store and restore a standard through
	 * getCodigo and get, never through ordinal().
	 */
	public static enum Padrao {
		ABRASF("ABRASF", 0),
		ABRASF_2("ABRASF 2", 1),
		ABRASF_2_1("ABRASF 2.1", 2),
		ABRASF_2_2("ABRASF 2.2", 3),
		AMTEC("AMTEC", 4),
		DEVEL("DEVEL", 5),
		DSF("DSF", 6),
		E_GOVERNE("E GOVERNE", 7),
		ENOTAS("ENOTAS", 26),
		EQUIPLANO("EQUIPLANO", 8),		
		FGMAISS_OFFLINE("FGMAISS OFFLINE", 9),
		FIORILLI("FIORILLI", 10),
		IPM("IPM", 11),
		ISSONLINE("ISSONLINE", 12),
		ISSSIMPLES("ISSSIMPLES", 13),
		ISSWEB("ISSWEB", 14),
		LONDRINA("LONDRINA", 15),
		METROPOLIS("METROPOLIS", 16),
		NOTA_CONTROL("NOTA CONTROL", 17),
		PRODAM("PRODAM", 18),
		SAATRI("SAATRI", 19),
		SEMFAZONLINE("SEMFAZONLINE", 20),
		SIGISS("SIGISS", 21),
		SIL_TECNOLOGIA("SIL TECNOLOGIA", 22),
		SIM("SIM", 23),
		TECSYSTEM("TECSYSTEM", 24),
		TECNOSPEED("TECNOSPEED", 25);
		
		private int codigo = -1;
		private String descricao = null;
		
		public int getCodigo() {
			return codigo;
		}

		Padrao(String descricao, int codigo) {
			this.descricao = descricao;
			this.codigo = codigo;
		}
		
		@Override
		public String toString() {			
			return descricao;
		}
		
		/**
		 * A null argument returns null before intValue() is called, so it cannot unbox null. Any
		 * code with no constant, such as 27, also returns null.
		 */
		public static Padrao get(Integer codigo) {
			
			if(codigo == null) return null;
			
			Padrao[] todos = Padrao.values();
			for(int i=0; i < todos.length; i++) {
				Padrao aux = todos[i];
				
				if(aux.codigo == codigo.intValue()) return aux;
			}
			
			return null;
		}
	}
	
	/**
	 * Each type has its own code and a tipoEvtevex code. INDEFINIDO and TEXTO share tipoEvtevex 3, so
	 * tipoEvtevex cannot be mapped back to a single type.
	 */
	public static enum TipoDado {
		INDEFINIDO(-1, 3 ), 
		INTEIRO(0, 1 ), 
		TEXTO(1, 3 ), 
		MONETARIO(2, 10 ), 
		DATA(3, 4 ), 
		DATA_HORA(4, 14), 
		CEP(5, 9), 
		CNPJ(6, 7), 
		CPF(7, 8);
		
		/**
		 * The -1 and 3 defaults are always overwritten by the constructor. INDEFINIDO keeps -1 as
		 * its own code, so -1 here does not mean unset.
		 */
		private int tipo = -1;
		private int tipoEvtevex = 3;
		
		TipoDado(int tipo, int tipoEvtevex ) {
			
			this.tipo = tipo;
			this.tipoEvtevex = tipoEvtevex;
		}
		
		/**
		 * Only the mapped value is exposed, for example 10 for MONETARIO or 14 for DATA_HORA.
		 */
		public int getTipoEvtevex() {
			
			return tipoEvtevex;
		}
		
	}
	
	/**
	 * Codes run from 1 to 7 with no gaps, and each has a description for display.
	 */
	public static enum Tributacao implements DadosEspeciaisCombo {
		ISENTA_ISS("Isenta de ISS", 1),
		IMUNE("Imune", 2), 
		NAO_INCIDENCIA_MUNICIPIO("Não Incidência no Município", 3),
		NAO_TRIBUTAVEL("Não Tributável", 4), 
		RETIDA("Retida", 5), 
		TRIBUTAVEL_DENTRO_MUNICIPIO("Tributável dentro do Município", 6), 
		TRIBUTAVEL_FORA_MUNICIPIO("Tributável fora do Município", 7); 
		
		private String descricao = null;
		private int codigo = -1;
		
		Tributacao(String descricao, int codigo) {
			this.descricao = descricao;
			this.codigo = codigo;
		}
		
		@Override
		public String toString() {
			
			return descricao;
		}

		/**
		 * The int field is boxed to an Integer and typed as Object, so callers must cast or
		 * compare it as an Integer.
		 */
		public Object getCodigo() {
			
			return codigo;
		}
		
		/**
		 * The lookup compares the decimal text of each code with the argument. "5" returns RETIDA,
		 * while "05", " 5" or null return null, because the text must match exactly and
		 * equalsIgnoreCase is false for null.
		 */
		public static Tributacao get(String codigo) {
			
			Tributacao[] todos = Tributacao.values();
			for(int i=0; i < todos.length; i++) {
				Tributacao aux = todos[i];
				
				if(String.valueOf(aux.codigo).equalsIgnoreCase(codigo)) return aux;
			}
			
			return null;
		}
	}

	
	/**
	 * No lookup by code exists here, so only getCodigo converts a constant to its number, from 1
	 * to 5.
	 */
	public static enum NaturezaTributacao {
		
		SIMPLES_NACIONAL("Simples Nacional", 1),
		FIXO("Fixo", 2),
		DEPOSITO_JUIZO("Depósito em Juízo", 3),
		EXIGIBILIDADE_SUSPENSA_DECISAO_JUDICIAL("Exigibilidade Suspensa por Decisão Judicial", 4),
		EXIGIBILIDADE_SUSPENSA_PROCEDIMENTO_ADMINISTRATIVO("Exigibilidade Suspensa por Procedimento Administrativo", 5);
		
		private int codigo = -1;
		private String descricao = null;
		
		NaturezaTributacao(String descricao, int codigo) {
			
			this.descricao = descricao;
			this.codigo = codigo;
		}
		
		@Override
		public String toString() {
			return descricao;
		}
		
		public int getCodigo() {
			return codigo;
		}
	}
	
	public static enum RegimeEspecialTributacao {
		
		TRIBUTACAO_NORMAL("Tributação normal", 0),
		MICROEMPRESA_MUNICIPAL("Microempresa Municipal", 1),
		ESTIMATIVA("Estimativa", 2),
		SOCIEDADE_PROFISSIONAIS("Sociedade de Profissionais", 3),
		COOPERATIVA("Cooperativa", 4),
		MICROEMPRESARIO_INDIVIDUAL_MEI("Microempresário Individual (MEI)", 5),
		MICROEMPRESARIO_EMPRESA_PEQUENO_PORTE_ME_EPP("Microempresário e Empresa de Pequeno Porte (ME EPP)", 6),
		LUCRO_REAL("Lucro Real", 7),
		LUCRO_PRESUMIDO("Lucro Presumido", 8);
		
		private int codigo = -1;
		private String descricao = null;
		
		RegimeEspecialTributacao(String descricao, int codigo) {
			
			this.descricao = descricao;
			this.codigo = codigo;
		}
		
		
		@Override
		public String toString() {
			return descricao;
		}
		
		public int getCodigo() {
			return codigo;
		}

		/**
		 * Codes 0 to 8 are contiguous, and 0 is TRIBUTACAO_NORMAL, so a default int of 0 resolves
		 * to a real constant rather than null. Values outside 0..8 return null.
		 */
		public static RegimeEspecialTributacao get(int codigo) {
			
			for(RegimeEspecialTributacao aux : RegimeEspecialTributacao.values()) {
				
				if(aux.codigo == codigo) return aux;
			}
			
			return null;
		}
	}
	
	/**
	 * There is no description field and no toString override, so toString yields the constant
	 * name, such as "CANCELADA".
	 */
	public static enum SituacaoNota {
		
		NORMAL(1), CANCELADA(2);
		
		private int codigo = -1;
		
		SituacaoNota(int codigo) {
			
			this.codigo = codigo;
		}
		
		public int getCodigo() {
			return codigo;
		}
	}
	
	/**
	 * The code is an Integer rather than an int so that NAO_SE_APLICA can carry null. Every other
	 * constant uses 1 to 7.
	 */
	public static enum ExigibilidadeISS implements DadosEspeciaisCombo {
		
		NAO_SE_APLICA("Não se aplica", null),
		EXIGIVEL("Exigível", 1),
		NAO_INCIDENCIA("Não Incidência", 2),
		ISENCAO("Isenção", 3),
		EXPORTACAO("Exportação", 4),
		IMUNIDADE("Imunidade", 5),
		EXIGIBILIDADE_SUSPENSA_DECISAO_JUDICIAL("Exigibilidade Suspensa por Decisão Judicial", 6),
		EXIGIBILIDADE_SUSPENSA_PROCESSO_ADIMINISTRATIVO("Exigibilidade Suspensa por Processo Administrativo", 7);
		
		private String descricao = null;
		private Integer codigo = -1;
		
		ExigibilidadeISS(String descricao, Integer codigo) {
			this.descricao = descricao;
			this.codigo = codigo;
		}
		
		@Override
		public String toString() {
			return descricao;
		}

		/**
		 * For NAO_SE_APLICA this returns null, so callers that unbox the result must handle that
		 * case.
		 */
		public Object getCodigo() {
			return codigo;
		}
		
		/**
		 * String.valueOf on a null Integer yields "null", so get("null"), in any letter case,
		 * returns NAO_SE_APLICA. get(null) returns null, and get("3") returns ISENCAO.
		 */
		public static ExigibilidadeISS get(String codigo) {
			
			ExigibilidadeISS[] todos = ExigibilidadeISS.values();
			for(int i=0; i < todos.length; i++) {
				ExigibilidadeISS aux = todos[i];
				
				if(String.valueOf(aux.codigo).equalsIgnoreCase(codigo)) return aux;
			}
			
			return null;
		}
	}

	
	/**
	 * Codes are the single letters S and N. Both are non-null, so get never calls equalsIgnoreCase
	 * on null.
	 */
	public static enum Tributavel implements DadosEspeciaisCombo {
		ITEM_TRIBUTAVEL("Sim", "S"), 
		NAO_TRIBUTAVEL("Não", "N"); 
		
		String descricao = null;
		public String codigo = null;
		
		Tributavel(String descricao, String codigo) {
			this.descricao = descricao;
			this.codigo = codigo;
		}
		
		@Override
		public String toString() {
			return descricao;
		}
		
		/**
		 * The match ignores case, so "s" and "S" both return ITEM_TRIBUTAVEL. Any other string, or
		 * null, returns null.
		 */
		public static Tributavel get(String codigo) {
			Tributavel[] todos = Tributavel.values();
			for(int i=0; i < todos.length; i++) {
				Tributavel aux = todos[i];
				
				if(aux.codigo.equalsIgnoreCase(codigo)) return aux;
			}
			
			return null;
		}
		public Object getCodigo() {
			return codigo;
		}
	}
	
	/**
	 * The letter codes are A, B, C, D and J. Lookup ignores case, so "b" returns
	 * COM_DEDUCAO_MATERIAIS, while an unlisted letter such as "E" returns null.
	 */
	public static enum NaturezaOperacao implements DadosEspeciaisCombo {
		
		SEM_DEDUCAO("Sem Dedução", "A"), 
		COM_DEDUCAO_MATERIAIS("Com Dedução/Materiais", "B"), 
		IMUNE_ISENTA_ISSQN("Imune/Isenta de ISSQN", "C" ),
		DEVOLUCAO_SIMPLES_REMESSA("Devolução/Simples Remessa", "D" ),
		INTERMEDIACAO("Intermediação", "J");  
		
		
		String codigo = null;
		String descricao = null;
		
		NaturezaOperacao(String descricao, String codigo) {
			this.descricao = descricao;
			this.codigo = codigo;
		}
		
		@Override
		public String toString() {
			return descricao;
		}

		public static NaturezaOperacao get(String codigo) {
			NaturezaOperacao[] todos = NaturezaOperacao.values();
			for(int i=0; i < todos.length; i++) {
				NaturezaOperacao aux = todos[i];
				
				if(aux.codigo.equalsIgnoreCase(codigo)) return aux;
			}
			
			return null;
		}

		public Object getCodigo() {
			return codigo;
		}
	}

	public static enum OptanteSimplesNacional {
		
		SIM_OPTANTE("Sim (Optante)", 1),
		NAO_OPTANTE("Não optante", 2);
		
		private int codigo = -1;
		private String descricao = null;
		
		OptanteSimplesNacional(String descricao, int codigo) {
			this.descricao = descricao;
			this.codigo = codigo;
		}
		
		@Override
		public String toString() {
			return descricao;
		}
		
		/**
		 * Only 1 (SIM_OPTANTE) and 2 (NAO_OPTANTE) resolve. Any other int, including 0, returns
		 * null.
		 */
		public static OptanteSimplesNacional get(int codigo) {
			
			OptanteSimplesNacional[] todos = OptanteSimplesNacional.values();
			for(int i=0; i < todos.length; i++) {
				OptanteSimplesNacional aux = todos[i];
				
				if(aux.codigo == codigo) return aux;
			}
			
			return null;
		}

		public int getCodigo() {
			return codigo;
		}
	}
	
	public static enum OpcaoIncentivadorCultural {
		
		SIM("Sim (Incentivador)", 1),
		NAO("Não (Não Incentivador)", 2);
		
		private int codigo = -1;
		private String descricao = null;
		
		OpcaoIncentivadorCultural(String descricao, int codigo) {
			this.descricao = descricao;
			this.codigo = codigo;
		}
		
		@Override
		public String toString() {
			return descricao;
		}
		
		/**
		 * Same scheme as OptanteSimplesNacional: 1 is SIM, 2 is NAO, and anything else gives null.
		 */
		public static OpcaoIncentivadorCultural get(int codigo) {
			
			OpcaoIncentivadorCultural[] todos = OpcaoIncentivadorCultural.values();
			for(int i=0; i < todos.length; i++) {
				OpcaoIncentivadorCultural aux = todos[i];
				
				if(aux.codigo == codigo) return aux;
			}
			
			return null;
		}

		public int getCodigo() {
			return codigo;
		}
		
	}
	
	public static enum TipoDocumentoTomador {
		
		CPF("CPF", 1),
		CNPJ("CNPJ", 2),
		ESTRANGEIRO("Estrangeiro", 3);

		private int codigo = -1;
		private String descricao = null;
		
		TipoDocumentoTomador(String descricao, int codigo) {
			this.descricao = descricao;
			this.codigo = codigo;
		}
		
		@Override
		public String toString() {
			return descricao;
		}
		
		/**
		 * 1 is CPF, 2 is CNPJ and 3 is ESTRANGEIRO. Any other value, 0 for example, returns null.
		 */
		public static TipoDocumentoTomador get(int codigo) {
			
			TipoDocumentoTomador[] todos = TipoDocumentoTomador.values();
			for(int i=0; i < todos.length; i++) {
				TipoDocumentoTomador aux = todos[i];
				
				if(aux.codigo == codigo) return aux;
			}
			
			return null;
		}

		public int getCodigo() {
			return codigo;
		}
	}

	/**
	 * There is no toString override or getter for descricao, so the text is reachable only through
	 * name() and toString(). Those return the constant name, which here equals descricao.
	 */
	public static enum TipoExportacaoXML {

		EMISSAO("EMISSAO"),
		AUTORIZACAO("AUTORIZACAO"),
		CANCELAMENTO("CANCELAMENTO");
		
		private String descricao = null;
		
		TipoExportacaoXML(String descricao) {
			this.descricao = descricao;
		}
	}
}

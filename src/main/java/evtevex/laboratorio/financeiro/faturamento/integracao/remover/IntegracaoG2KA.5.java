package evtevex.laboratorio.financeiro.faturamento.integracao.remover;
import evtevex.laboratorio.financeiro.faturamento.integracao.DadosEspeciaisCombo;

public class IntegracaoG2KA {

	/**
	 * Stays null unless set elsewhere. The Tributacao, TipoLancamento and ExigibilidadeISS
	 * validators compare their allowed padroes against this field by reference, so while it is
	 * null a required value passes only if a matching constant lists null.
	 */
	private Padrao padrao = null;

	/**
	 * Constructor arguments are (descricao, codigo), description first. toString returns the
	 * description, while getCodigo and get work on the number.
	 */
	private enum TipoRPS implements DadosEspeciaisCombo{
		RPS("RPS",1),NotaFiscalConjugada("Nota Fiscal Conjugada (Mista)",2),CupomTipoPadrao("Cupom Tipo Padrão: 1",3);

		int codigo = -1;
		String descricao = null;

		TipoRPS(String descricao, int codigo) {
			this.descricao = descricao;
			this.codigo = codigo;
		}

		public String toString() {
			return descricao;
		}

		/**
		 * Returns the int boxed as an Integer. get(String) takes the decimal string instead, so
		 * use String.valueOf to go from one to the other.
		 */
		public Object getCodigo(){
			return codigo;
		}

		/**
		 * Matches on the decimal text of codigo, so "2" finds NotaFiscalConjugada but "02" or " 2"
		 * find nothing. A null or unknown code returns null rather than throwing.
		 */
		public static TipoRPS get(String codigo) {
			TipoRPS[] todos = TipoRPS.values();
			for(int i=0; i < todos.length; i++){
				TipoRPS aux = todos[i];
				if(String.valueOf(aux.codigo).equalsIgnoreCase(codigo)) return aux;
			}
			return null;
		}
	}

	private enum ResponsavelRetencao implements DadosEspeciaisCombo{
		Tomador("Tomador",1),Intermediario("Intermediário",2);

		int codigo = -1;
		String descricao = null;

		ResponsavelRetencao(String descricao, int codigo) {
			this.descricao = descricao;
			this.codigo = codigo;
		}

		public String toString() {
			return descricao;
		}

		public Object getCodigo(){
			return codigo;
		}

		/**
		 * Same lookup rules as TipoRPS.get: exact decimal text, and null when nothing matches.
		 */
		public static ResponsavelRetencao get(String codigo) {
			ResponsavelRetencao[] todos = ResponsavelRetencao.values();
			for(int i=0; i < todos.length; i++){
				ResponsavelRetencao aux = todos[i];
				if(String.valueOf(aux.codigo).equalsIgnoreCase(codigo)) return aux;
			}
			return null;
		}
	}

	/**
	 * These groups are inner, not static, classes. The validators in GrupoJ read
	 * IntegracaoG2KA.this.padrao, so each group belongs to one integration instance.
	 */
	class GrupoI extends Grupo{

		Campo numero = new Campo("Numero","Número do RPS",1,10,15,null,Padrao.GRUPO_I_NUMERO,Padrao.GRUPO_I_NUMERO_NAO_APLICA);
		Campo serie = new Campo("Serie","Número de série do RPS",3,5,10,null,Padrao.GRUPO_I_SERIE,Padrao.GRUPO_I_SERIE_NAO_APLICA);
		Campo tipo = new Campo("Tipo","Tipo do RPS",1,null,1,null,Padrao.GRUPO_I_TIPO,Padrao.GRUPO_I_TIPO_NAO_APLICA){
			// Copied from the enum when the field is built. A new TipoRPS constant is accepted
			// here only if it is also added to this array.
			private Integer[] valoresValidos = new Integer[]{TipoRPS.RPS.codigo, TipoRPS.NotaFiscalConjugada.codigo, TipoRPS.CupomTipoPadrao.codigo};
			// A field that is not required always passes, even with a bad value. A required field
			// with a null value throws NullPointerException here instead of returning false.
			public boolean validarValor() {
				if(!isObrigatorio())
					return true;

				for(int i=0; i < valoresValidos.length; i++){
					if(getValor().toString().equalsIgnoreCase(valoresValidos[i].toString()))
						return true;
				}
				return false;
			}
		};
		Campo numeroNFSeSubstituida = new Campo("NumeroNFSeSubstituida","Número da NFSe Substituida",1,null,10,null,Padrao.GRUPO_I_NUMERO_NFSE_SUBSTITUIDA,Padrao.GRUPO_I_NUMERO_NFSE_SUBSTITUIDA_NAO_APLICA);
		Campo dataEmissaoNFSeSubstituida = new Campo("DataEmissaoNFSeSubstituida","Data de Emissão da NFSe Substituida",4,null,null,null,Padrao.GRUPO_I_DATA_EMISSAO_NFSE_SUBSTITUIDA,Padrao.GRUPO_I_DATA_EMISSAO_NFSE_SUBSTITUIDA_NAO_APLICA);

		public GrupoI() {
			super();
			nomeGrupo = "I";
			// Fields are kept in the order of this array. A Campo declared above but left out of
			// it is not part of ordemCampos.
			ordemCampos = new Campo[]{numero,serie,tipo,numeroNFSeSubstituida,dataEmissaoNFSeSubstituida};
			padroes = Padrao.GRUPO_I_OBRIGATORIO;
		}
	}

	class GrupoJ extends Grupo{
		Campo itemListaServico = new Campo("ItemListaServico","Código de item da lista de serviço",3,null,5,null,Padrao.GRUPO_J_ITEM_LISTA_SERVICO,Padrao.GRUPO_J_ITEM_LISTA_SERVICO_NAO_APLICA);
		Campo codigoCNAE = new Campo("CodigoCnae","Código CNAE",3,null,7,null,Padrao.GRUPO_J_CODIGO_CNAE,Padrao.GRUPO_J_CODIGO_CNAE_NAO_APLICA);
		Campo codigoTributacaoMunicipio = new Campo("CodigoTributacaoMunicipio","Código de Tributação",3,0,20,null,Padrao.GRUPO_J_CODIGO_TRIBUTACAO_MUNICIPAL,Padrao.GRUPO_J_CODIGO_TRIBUTACAO_MUNICIPAL_NAO_APLICA);
		Campo descricao = new Campo("Descricao","Descrição do conteúdo da NFSe",3,0,8000,null,Padrao.GRUPO_J_DESCRICAO,Padrao.GRUPO_J_DESCRICAO_NAO_APLICA);
		Campo codigoMunicipio = new Campo("CodigoMunicipio","Código do Município (IBGE)",1,null,7,null,Padrao.GRUPO_J_CODIGO_MUNICIPIO,Padrao.GRUPO_J_CODIGO_MUNICIPIO_NAO_APLICA);
		Campo municipioPrestacaoDescricao = new Campo("MunicipioPrestacaoDescricao","Nome do Município",3,30,50,null,Padrao.GRUPO_J_MUNICIPIO_PRESTACAO_DESCRICAO,Padrao.GRUPO_J_MUNICIPIO_PRESTACAO_DESCRICAO_NAO_APLICA);

		Campo tributacao = new Campo("Tributacao","Tributação",3,1,2,null,Padrao.GRUPO_J_TRIBUTACAO,Padrao.GRUPO_J_TRIBUTACAO_NAO_APLICA){
			public boolean validarValor() {
				if(!isObrigatorio())
					return true;

				// Only the first Tributacao whose codigo matches is checked. If the current padrao
				// is not among its padroes the value is rejected, and later constants with the
				// same codigo are never looked at.
				for (int i = 0; i < Tributacao.values().length; i++) {
					Tributacao tri = Tributacao.values()[i];
					if(getValor().toString().equalsIgnoreCase(tri.codigo)){
						for(int j=0; j<tri.padroes.length; j++){
							if(tri.padroes[j] == IntegracaoG2KA.this.padrao)
								return true;
						}
						return false;
					}
				}

				return false;
			}

		};

		Campo codigoCfps = new Campo("CodigoCfps","Código CFPS",1,null,3,null,Padrao.GRUPO_J_CODIGO_CFPS,Padrao.GRUPO_J_CODIGO_CFPS_NAO_APLICA);
		Campo tipoLancamento = new Campo("TipoLancamento","Tipo de lançamento de acordo com o serviço prestado",3,null,1,null,Padrao.GRUPO_J_TIPO_LANCAMENTO,Padrao.GRUPO_J_TIPO_LANCAMENTO_NAO_APLICA){
			public boolean validarValor() {
				if(!isObrigatorio())
					return true;

				// Same rule as tributacao: the first matching TipoLancamento decides, using a
				// case-insensitive string match and reference equality on padrao.
				for (int i = 0; i < TipoLancamento.values().length; i++) {
					TipoLancamento tipo = TipoLancamento.values()[i];
					if(getValor().toString().equalsIgnoreCase(tipo.codigo)){
						for(int j=0; j<tipo.padroes.length; j++){
							if(tipo.padroes[j] == IntegracaoG2KA.this.padrao)
								return true;
						}
						return false;
					}
				}

				return false;
			}
		};
		Campo servicoExportacao = new Campo("ServicoExportacao","Serviço Exportação",100,1,1,null,Padrao.GRUPO_J_SERVICO_EXPORTACAO,Padrao.GRUPO_J_SERVICO_EXPORTACAO_NAO_APLICA);

		Campo responsavelRetencao = new Campo("ResponsavelRetencao","Identificação do responsável pela retenção do ISS",1,1,1,null,Padrao.GRUPO_J_RESPONSAVEL_RETENCAO,Padrao.GRUPO_J_RESPONSAVEL_RETENCAO_NAO_APLICA){
			// Kept in step with ResponsavelRetencao by hand. With these codes only "1" or "2" pass
			// for a required field.
			private Integer[] valoresValidos = new Integer[]{ResponsavelRetencao.Tomador.codigo, ResponsavelRetencao.Intermediario.codigo};
			public boolean validarValor() {
				if(!isObrigatorio())
					return true;

				for(int i=0; i < valoresValidos.length; i++){
					if(getValor().toString().equalsIgnoreCase(valoresValidos[i].toString()))
						return true;
				}
				return false;
			}
		};

		Campo codigoPais = new Campo("CodigoPais","Código de identificação do País conforme tabela BACEN",3,null,4,null,Padrao.GRUPO_J_CODIGO_PAIS,Padrao.GRUPO_J_CODIGO_PAIS_NAO_APLICA);

		Campo exigibilidadeISS = new Campo("ExigibilidadeISS","Exigibilidade ISS",1,null,2,null,Padrao.GRUPO_J_EXIGIBILIDADE_ISS,Padrao.GRUPO_J_EXIGIBILIDADE_ISS_NAO_APLICA){
			public boolean validarValor() {
				if(!isObrigatorio())
					return true;

				for (int i = 0; i < ExigibilidadeISS.values().length; i++) {
					ExigibilidadeISS exi = ExigibilidadeISS.values()[i];
					// Unlike the other validators, this one compares numbers. "01" matches code 1,
					// but a non-numeric or blank value throws NumberFormatException instead of
					// returning false.
					if(Integer.parseInt(getValor().toString()) == exi.codigo){
						for (int j = 0; j < exi.padroes.length; j++) {
							if(exi.padroes[j] == IntegracaoG2KA.this.padrao)
								return true;
						}
						return false;
					}
				}

				return false;
			}
		};


		Campo municipioIncidencia = new Campo("MunicipioIncidencia","Município Incidência",1,null,7,null,Padrao.GRUPO_J_MUNICIPIO_INCIDENCIA,Padrao.GRUPO_J_MUNICIPIO_INCIDENCIA_NAO_APLICA);
		Campo numeroProcesso = new Campo("NumeroProcesso","Número do Processo Judicial ou Administrativo de Suspensão da Exigibilidade",3,null,30,null,Padrao.GRUPO_J_NUMERO_PROCESSO,Padrao.GRUPO_J_NUMERO_PROCESSO_NAO_APLICA);

		public GrupoJ() {
			super();
			nomeGrupo = "J";
			// Changing this order changes the order of GrupoJ's ordemCampos. Every field declared
			// above is listed once.
			ordemCampos = new Campo[]{itemListaServico, codigoCNAE, codigoTributacaoMunicipio, descricao,
					codigoMunicipio, municipioPrestacaoDescricao, tributacao, codigoCfps,
					tipoLancamento, servicoExportacao, responsavelRetencao, codigoPais, exigibilidadeISS,
					municipioIncidencia, numeroProcesso};
			padroes = Padrao.GRUPO_J_OBRIGATORIO;
		}
	}

	class GrupoJ1 extends Grupo{
		Campo logradouro = new Campo("Logradouro","Logradouro do Prestador",3,0,80,null,Padrao.GRUPO_J1_LOGRADOURO,Padrao.GRUPO_J1_LOGRADOURO_NAO_APLICA);
		Campo numero = new Campo("Numero","Número do Endereço prestador",3,0,10,null,Padrao.GRUPO_J1_NUMERO,Padrao.GRUPO_J1_NUMERO_NAO_APLICA);
		Campo complemento = new Campo("Complemento","Complemento do Endereço prestador",3,0,50,null,Padrao.GRUPO_J1_COMPLEMENTO,Padrao.GRUPO_J1_COMPLEMENTO_NAO_APLICA);
		Campo bairro = new Campo("Bairro","Bairro do Endereço",3,0,60,null,Padrao.GRUPO_J1_BAIRRO,Padrao.GRUPO_J1_BAIRRO_NAO_APLICA);
		Campo codigoMunicipio = new Campo("CodigoMunicipio","Código do Município (IBGE)",1,null,7,null,Padrao.GRUPO_J1_CODIGO_MUNICIPIO,Padrao.GRUPO_J1_CODIGO_MUNICIPIO_NAO_APLICA);
		Campo uf = new Campo("Uf","Sigla da Unidade Federativa",3,null,2,null,Padrao.GRUPO_J1_UF,Padrao.GRUPO_J1_UF_NAO_APLICA);
		Campo cep = new Campo("Cep","Número do Cep",9,null,8,null,Padrao.GRUPO_J1_CEP,Padrao.GRUPO_J1_CEP_NAO_APLICA);

		public GrupoJ1() {
			super();
			nomeGrupo = "J1";
			ordemCampos = new Campo[]{logradouro,numero,complemento,bairro,codigoMunicipio,uf,cep};
			padroes = Padrao.GRUPO_J1_OBRIGATORIO;
		}
	}

	class GrupoK extends Grupo{
		Campo valorServicos = new Campo("ValorServicos","Valor dos Serviços",2,16,2,null,Padrao.GRUPO_K_VALOR_SERVICOS,Padrao.GRUPO_K_VALOR_SERVICOS_NAO_APLICA);
		Campo valorDeducoes = new Campo("ValorDeducoes","Valor das Deduções",2,15,2,null,Padrao.GRUPO_K_VALOR_DEDUCOES,Padrao.GRUPO_K_VALOR_DEDUCOES_NAO_APLICA);
		Campo valorPis = new Campo("ValorPis","Valor do PIS",2,16,2,null,Padrao.GRUPO_K_VALOR_PIS,Padrao.GRUPO_K_VALOR_PIS_NAO_APLICA);
		Campo valorCofins = new Campo("ValorCofins","Valor do Cofins",2,16,2,null,Padrao.GRUPO_K_VALOR_COFINS,Padrao.GRUPO_K_VALOR_COFINS_NAO_APLICA);
		Campo valorInss = new Campo("ValorInss","Valor do INSS",2,16,2,null,Padrao.GRUPO_K_VALOR_INSS,Padrao.GRUPO_K_VALOR_INSS_NAO_APLICA);
		Campo valorIr = new Campo("ValorIr","Valor do IR",2,16,2,null,Padrao.GRUPO_K_VALOR_IR,Padrao.GRUPO_K_VALOR_IR_NAO_APLICA);
		Campo valorCsll = new Campo("ValorCsll","Valor do Csll",2,16,2,null,Padrao.GRUPO_K_VALOR_CSLL,Padrao.GRUPO_K_VALOR_CSLL_NAO_APLICA);
		Campo issRetido = new Campo("IssRetido","ISS retido",100,1,1,null,Padrao.GRUPO_K_ISS_RETIDO,Padrao.GRUPO_K_ISS_RETIDO_NAO_APLICA);
		Campo valorIss = new Campo("ValorIss","Valor do ISS",2,16,2,null,Padrao.GRUPO_K_VALOR_ISS,Padrao.GRUPO_K_VALOR_ISS_NAO_APLICA);
		Campo valorIssRetido = new Campo("ValorIssRetido","Valor do ISS Retido",2,16,2,null,Padrao.GRUPO_K_VALOR_ISS_RETIDO,Padrao.GRUPO_K_VALOR_ISS_RETIDO_NAO_APLICA);
		Campo outrasRetencoes = new Campo("OutrasRetencoes","Valor de Outras Retenções",2,16,2,null,Padrao.GRUPO_K_OUTRAS_RETENCOES,Padrao.GRUPO_K_OUTRAS_RETENCOES_NAO_APLICA);
		Campo baseCalculo = new Campo("BaseCalculo","Valor da Base de Cálculo",2,16,2,null,Padrao.GRUPO_K_BASE_CALCULO,Padrao.GRUPO_K_BASE_CALCULO_NAO_APLICA);
		Campo aliquota = new Campo("Aliquota","Alíquota",10,6,4,null,Padrao.GRUPO_K_ALIQUOTA,Padrao.GRUPO_K_ALIQUOTA_NAO_APLICA);
		Campo valorLiquidoNFSe = new Campo("ValorLiquidoNfse","Valor Líquido da NFSe",2,15,2,null,Padrao.GRUPO_K_VALOR_LIQUIDO_NFSE,Padrao.GRUPO_K_VALOR_LIQUIDO_NFSE_NAO_APLICA);
		Campo descontoIncondicionado = new Campo("DescontoIncondicionado","Valor do Desconto Incondicionado",2,15,2,null,Padrao.GRUPO_K_DESCONTO_INCONDICIONADO,Padrao.GRUPO_K_DESCONTO_INCONDICIONADO_NAO_APLICA);
		Campo descontoCondicionado = new Campo("DescontoCondicionado","Valor do Desconto Condicionado",2,15,2,null,Padrao.GRUPO_K_DESCONTO_CONDICIONADO,Padrao.GRUPO_K_DESCONTO_CONDICIONADO_NAO_APLICA);
		Campo aliquotaPIS = new Campo("AliquotaPIS","Alíquota PIS",10,6,4,null,Padrao.GRUPO_K_ALIQUOTA_PIS,Padrao.GRUPO_K_ALIQUOTA_PIS_NAO_APLICA);
		Campo aliquotaCOFINS = new Campo("AliquotaCOFINS","Alíquota COFINS",10,6,4,null,Padrao.GRUPO_K_ALIQUOTA_COFINS,Padrao.GRUPO_K_ALIQUOTA_COFINS_NAO_APLICA);
		Campo aliquotaINSS = new Campo("AliquotaINSS","Alíquota INSS",10,6,4,null,Padrao.GRUPO_K_ALIQUOTA_INSS,Padrao.GRUPO_K_ALIQUOTA_INSS_NAO_APLICA);
		Campo aliquotaIR = new Campo("AliquotaIR","Alíquota IR",10,6,4,null,Padrao.GRUPO_K_ALIQUOTA_IR,Padrao.GRUPO_K_ALIQUOTA_IR_NAO_APLICA);
		Campo aliquotaCSLL = new Campo("AliquotaCSLL","Alíquota CSLL",10,6,4,null,Padrao.GRUPO_K_ALIQUOTA_CSLL,Padrao.GRUPO_K_ALIQUOTA_CSLL_NAO_APLICA);
		Campo justificativaDeducao = new Campo("justificativaDeducao","Justificativa Dedução",3,0,1000,null,Padrao.GRUPO_K_JUSTIFICATIVA_DEDUCAO,Padrao.GRUPO_K_JUSTIFICATIVA_DEDUCAO_NAO_APLICA);
		Campo aliquotaOutroMunicipio = new Campo("aliquotaOutroMunicipio","Alíquota Outro Município",10,5,4,null,Padrao.GRUPO_K_ALIQUOTA_OUTRO_MUNICIPIO,Padrao.GRUPO_K_ALIQUOTA_OUTRO_MUNICIPIO_NAO_APLICA);
		Campo aliquotaSNIP = new Campo("aliquotaSnIp","Alíquota do Simples Nacional / Isenção Parcial",10,5,4,null,Padrao.GRUPO_K_ALIQUOTA_SNIP,Padrao.GRUPO_K_ALIQUOTA_SNIP_NAO_APLICA);
		Campo valorDeducaoBaseInss = new Campo("valorDeducaoBaseInss","Valor de Dedução do valor Base de Cálculo do INSS",2,12,2,null,Padrao.GRUPO_K_VALOR_DEDUCAO_BASE_INSS,Padrao.GRUPO_K_VALOR_DEDUCAO_BASE_INSS_NAO_APLICA);

		public GrupoK() {
			super();
			nomeGrupo = "K";
			// All 25 GrupoK fields appear here exactly once. A new field must be added to this
			// array as well as declared.
			ordemCampos = new Campo[]{valorServicos, valorDeducoes, valorPis, valorCofins, valorInss,
				valorIr, valorCsll, issRetido, valorIss, valorIssRetido, outrasRetencoes,
				baseCalculo, aliquota, valorLiquidoNFSe, descontoIncondicionado,
				descontoCondicionado, aliquotaPIS, aliquotaCOFINS, aliquotaINSS,
				aliquotaIR, aliquotaCSLL, justificativaDeducao, aliquotaOutroMunicipio,
				aliquotaSNIP, valorDeducaoBaseInss};

			padroes = Padrao.GRUPO_K_OBRIGATORIO;
		}
	}

	class GrupoKD extends Grupo{
		/**
		 * The only field in GrupoKD, so ordemCampos has a single entry.
		 */
		Campo kd = new Campo("KD","Registro agrupador das Deduções da Nota",3,0,0,null,Padrao.GRUPO_KD_KD,Padrao.GRUPO_KD_KD_NAO_APLICA);

		public GrupoKD() {
			super();
			nomeGrupo = "KD";
			ordemCampos = new Campo[]{kd};

			padroes = Padrao.GRUPO_KD_OBRIGATORIO;
		}
	}

}

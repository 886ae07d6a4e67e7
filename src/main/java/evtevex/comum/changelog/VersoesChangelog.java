/*
 * Builds a fixed, in-memory changelog. The constructor runs one private method per release. Each
 * method creates a Versao, adds its ItemAlterado entries in display order and stores it in a map
 * keyed by the version number string. Because the map is a LinkedHashMap, iteration follows the
 * order of the constructor calls, not the order in which the methods are declared. The public
 * queries read that map by number: whether a version exists, retrieval, and whether a release
 * holds only CORRECAO items.
 */
package evtevex.comum.changelog;

import java.util.LinkedHashMap;

public class VersoesChangelog {
	/**
	 * Initialized at declaration, so the map already exists when the constructor body runs the
	 * adders. Keys are version strings such as "25.05.03"; a second put with an existing key would
	 * replace that Versao but keep the key's original position.
	 */
	private LinkedHashMap<String, Versao> versoes = new LinkedHashMap<>();
	public VersoesChangelog() {
		// This call order is the iteration order of getVersoes, oldest release first: 25.05.03,
		// 25.05.04, 25.05.06 and so on up to 25.06.03. A new release needs both its adder method
		// and a call appended here; a method that is never called leaves its version out of every
		// query.
		this.adicionarDadosVersao250503();
		this.adicionarDadosVersao250504();
		this.adicionarDadosVersao250506();
		this.adicionarDadosVersao250511();
		this.adicionarDadosVersao250515();
		this.adicionarDadosVersao250600();
		this.adicionarDadosVersao250601();
		this.adicionarDadosVersao250603();
	}

	//  RETORNA A REFERENCIA DA LISTA DE VERSOES
	public LinkedHashMap<String, Versao> getVersoes() {
		// Returns the live map, not a copy, so changes made by a caller are seen by temVersao,
		// getVersao and temVersaoApenasComCorrecoes.
		return this.versoes;
	}

	//  INFORMA SE A VERSAO TEM APENAS CORRECOES
	public boolean temVersaoApenasComCorrecoes(final String numero) {
		// get yields null for an unknown number; the null check below turns that into false
		// instead of throwing.
		final Versao tmp = this.versoes.get(numero);
		// possuiApenasCorrecoes compares the CORRECAO count with the list size. Example: 25.06.01
		// has 2 items, both CORRECAO, so 2 == 2 gives true; 25.05.03 has one NOVIDADE and one
		// CORRECAO, so 1 != 2 gives false. A version with no items would also give true, as 0 ==
		// 0.
		return tmp != null && tmp.possuiApenasCorrecoes();
	}

	//  INFORMA SE EXISTE UMA DETERMINADA VERSAO NA LISTAGEM DE VERSOES
	public boolean temVersao(final String numero) {
		// Checks the key only, so it is true for any registered number regardless of how many
		// items that version has.
		return this.versoes.containsKey(numero);
	}

	//  INCLUI AS INFORMACOES DA VERSAO 25.05.06 NA LISTA DE VERSOES
	private void adicionarDadosVersao250506() {
		// The number becomes the map key at the put below; the date is month/year text that
		// construirTextoVersao writes into the version header.
		final Versao v = new Versao("25.05.06", "08/2025");


		// Items are added in the order they are rendered. construirTextoVersao writes a type
		// heading each time the type differs from the previous shown item, so keeping all
		// ALTERACAO lines before all CORRECAO lines yields one heading per type.
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.ALTERACAO, "Disponibilizado novas perguntas de dados adicionais para o Laborat\u00f3rio \u00c1lvaro (Evtevex, Evtevex apoio e Evtevex web)"));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.CORRECAO, "Realizado o tratamento de mensagem null na confer\u00eancia autom\u00e1tica de resultados"));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.CORRECAO, "Ajustado o comportamento do filtro \"Todos os exames prontos\" na tela de Impress\u00e3o por lote"));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.CORRECAO, "Corrigida a mensagem ao criar lote com multiguias para o equipamento Labmax Pleno"));

		this.versoes.put(v.getNumero(), v);
	}

	//  INCLUI AS INFORMACOES DA VERSAO 25.05.04 NA LISTA DE VERSOES
	private void adicionarDadosVersao250504() {
		final Versao v = new Versao("25.05.04", "08/2025");

		// Both items are ALTERACAO, so temVersaoApenasComCorrecoes("25.05.04") is false and the
		// rendering has a single type heading.
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.ALTERACAO, "Adicionado o c\u00f3digo do lote no relat\u00f3rio de Exames Enviados"));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.ALTERACAO, "Adicionado op\u00e7\u00e3o para marcar os exames agendados como 'Falta material' ao finalizar o agendamento"));

		this.versoes.put(v.getNumero(), v);
	}


	//  INCLUI AS INFORMACOES DA VERSAO 25.05.03 NA LISTA DE VERSOES
	private void adicionarDadosVersao250503() {
		// Declared after the 25.05.06 and 25.05.04 adders but called first in the constructor, so
		// this version is the first entry of the map.
		final Versao v = new Versao("25.05.03", "08/2025");

		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.NOVIDADE, "Adicionar indicador de consumo de cpu e mem\u00f3ria (Servidor de aplicativos)"));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.CORRECAO, "Altera\u00e7\u00e3o na integra\u00e7\u00e3o com TASY para evitar duplicidade de pacientes (Servidor de aplicativos)"));

		this.versoes.put(v.getNumero(), v);
	}

	//  INCLUI AS INFORMACOES DA VERSAO 25.05.11 NA LISTA DE VERSOES
	private void adicionarDadosVersao250511() {
		final Versao v = new Versao("25.05.11", "09/2025");

		// Grouping follows the heading rule: three NOVIDADE items, then eleven CORRECAO items,
		// giving two type headings. With ocultarCorrecoes set, only the NOVIDADE heading and its
		// three lines remain after the version header.
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.NOVIDADE, "Adicionada a op\u00e7\u00e3o de salvar imagens no cadastro do paciente na base veterin\u00e1ria (Evtevex)."));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.NOVIDADE, "Adicionada se\u00e7\u00e3o \"Novidades da Vers\u00e3o\" para destacar as novas funcionalidades e melhorias (Evtevex)."));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.NOVIDADE, "Adicionado o envio da altura na integra\u00e7\u00e3o com o laborat\u00f3rio de apoio Softlab."));

		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.CORRECAO, "Corrigida a importa\u00e7\u00e3o de resultados de imagem para o laborat\u00f3rio de apoio DB (Evtevex)."));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.CORRECAO, "Adicionada a op\u00e7\u00e3o de definir a cor do componente de express\u00e3o (Evtevex)."));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.CORRECAO, "Resolvida apresenta\u00e7\u00e3o do CBO-S de Geriatria na integra\u00e7\u00e3o com o TISS (Evtevex)."));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.CORRECAO, "Resolvida instabilidade na impress\u00e3o autom\u00e1tica de mapas para multiguias."));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.CORRECAO, "Ajustado o tooltip de status de exames na tela de Triagem para exibir as informa\u00e7\u00f5es da situa\u00e7\u00e3o do exame"));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.CORRECAO, "Resolvida instabilidade na interface com o Sysmex XN 550 (Evtevex)."));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.CORRECAO, "Resolvida instabilidade na interface com o Selectra Flexor (Evtevex)."));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.CORRECAO, "Resolvida instabilidade na integra\u00e7\u00e3o com a operadora de sa\u00fade Unimed Vale dos Sinos (Evtevex)"));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.CORRECAO, "Ajustada a valida\u00e7\u00e3o da data de validade do cart\u00e3o nas tela de Caixa (Evtevex Web)."));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.CORRECAO, "Ajustada a grava\u00e7\u00e3o de data de validade do cart\u00e3o na tela de Caixa (Evtevex Web)."));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.CORRECAO, "Resolvida instabilidade no cadastro de pacientes na integra\u00e7\u00e3o com o TASY."));

		this.versoes.put(v.getNumero(), v);
	}



	//  INCLUI AS INFORMACOES DA VERSAO 25.05.15 NA LISTA DE VERSOES
	private void adicionarDadosVersao250515() {
		final Versao v = new Versao("25.05.15", "09/2025");

		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.ALTERACAO, "Alterado o fluxo de estorno de exames para o Laborat\u00f3rio de apoio Alvaro (Evtevex)"));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.ALTERACAO, "Ajustado o fluxo de configura\u00e7\u00e3o de materiais por exame na integra\u00e7\u00e3o IDS Sa\u00fade (Evtevex)"));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.ALTERACAO, "Otimizar apresenta\u00e7\u00e3o e ordena\u00e7\u00e3o do Top 5 (Aplicativo de confer\u00eancia)"));

		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.CORRECAO, "Normalizada a comunica\u00e7\u00e3o na interface com o equipamento Integra (Evtevex)"));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.CORRECAO, "Otimizada a comunica\u00e7\u00e3o com o equipamento XN 350 para importa\u00e7\u00e3o de histogramas (Evtevex)"));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.CORRECAO, "Ajustada a edi\u00e7\u00e3o de requisi\u00e7\u00e3o, para apresentar a senha utilizada pelo paciente (Evtevex)"));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.CORRECAO, "Resolvida instabilidade na integra\u00e7\u00e3o com a operadora de sa\u00fade MK Sa\u00fade (Evtevex)"));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.CORRECAO, "Resolvida instabilidade no envio de resultado em PDF na integra\u00e7\u00e3o com o TASY (Evtevex)"));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.CORRECAO, "Resolvida instabilidade na apresenta\u00e7\u00e3o da idade de paciente integrados com o TASY (Servidor de aplicativos)"));

		this.versoes.put(v.getNumero(), v);
	}

	//  INCLUI AS INFORMACOES DA VERSAO 25.06.00 NA LISTA DE VERSOES
	private void adicionarDadosVersao250600() {
		final Versao v = new Versao("25.06.00", "09/2025");

		// Example of the heading rule: NOVIDADE x3, ALTERACAO x1 and CORRECAO x2 are consecutive
		// runs, so the text has the version header, three type headings and six description lines.
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.NOVIDADE, "Disponibilizado nova forma de acesso aos resultados na internet para m\u00e9dicos configurados por conv\u00eanio (Evtevex, Resultados online)."));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.NOVIDADE, "Implementado novo gr\u00e1fico apresentando os valores de coleta detalhada por m\u00eas do ano selecionado (Evtevex)."));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.NOVIDADE, "Disponibilizado nova forma de acesso aos resultados na internet para usu\u00e1rios configurados por filial (Evtevex, Resultados online)."));

		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.ALTERACAO, "Melhoria no tempo de carregamento de exames na para edi\u00e7\u00e3o da tabela de pre\u00e7os (Evtevex)."));

		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.CORRECAO, "Corrigida a importa\u00e7\u00e3o de resultados do Laborat\u00f3rio de apoio Alfa (Evtevex)."));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.CORRECAO, "Corrigida mensagem apresentada no momento em que era realizada uma transfer\u00eancia entre estoques (Evtevex)."));

		this.versoes.put(v.getNumero(), v);
	}

	//  INCLUI AS INFORMACOES DA VERSAO 25.06.01 NA LISTA DE VERSOES
	private void adicionarDadosVersao250601() {
		final Versao v = new Versao("25.06.01", "09/2025");

		// Only CORRECAO items, so temVersaoApenasComCorrecoes("25.06.01") returns true, and
		// construirTextoVersao(true) outputs just the version header line.
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.CORRECAO, "Corrigida a visualiza\u00e7\u00e3o na Soroteca de estantes com mais de 3 d\u00edgitos no identificador (Evtevex)."));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.CORRECAO, "Corrigida a exig\u00eancia de CPF do pagador no caixa da Requisi\u00e7\u00e3o (Evtevex Web)."));

		this.versoes.put(v.getNumero(), v);
	}

	//  INCLUI AS INFORMACOES DA VERSAO 25.06.03 NA LISTA DE VERSOES
	private void adicionarDadosVersao250603() {
		// Last adder called by the constructor, so this is the final entry when iterating
		// getVersoes.
		final Versao v = new Versao("25.06.03", "09/2025");

		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.NOVIDADE, " Adicionada a comunica\u00e7\u00e3o com o equipamento de automa\u00e7\u00e3o AUDMAX EVOLUTION - VIA REDE (Evtevex)."));
		v.adicionarAlteracao(new ItemAlterado(TipoAlteracao.ALTERACAO, "Implementada uma melhoria no carregamento de exames na Digita\u00e7\u00e3o/Confer\u00eancia de resultados, diminuindo o tempo para apresenta\u00e7\u00e3o dos exames (Evtevex)."));

		this.versoes.put(v.getNumero(), v);
	}

	//  RETORNA OS DADOS DE UMA VERSAO ESPECIFICA
	public Versao getVersao(final String numero) {
		// Returns null for a number that was never registered; callers that cannot handle null can
		// check temVersao first.
		return this.versoes.get(numero);
	}
}

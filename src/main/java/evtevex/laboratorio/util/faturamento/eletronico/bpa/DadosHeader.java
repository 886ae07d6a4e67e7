/*
 * Builds the text lines of a BPA production file from this header's fields and a list of
 * DadosLinha procedure records. gerarLinha writes the type 01 header line, taking its record
 * count, sheet count and check value from the list. gerarLinhasExames sorts that same list in
 * place, stamps sheet and line numbers on each element (99 lines per sheet) and writes each
 * element as a consolidated 02 or individualized 03 record. Every detail record also reads CNES
 * and competence from this object, and 03 records read the professional CNS, so these must be set
 * before generating. validarDados reports a missing competence or an empty list as messages.
 */
package evtevex.laboratorio.util.faturamento.eletronico.bpa;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DadosHeader {
	
    /**
     * Governs both the header's sheet count and the sheet/line numbering in gerarLinhasExames; the
     * two agree only because they share this one value.
     */
    private static final int LINHAS_POR_FOLHA = 99;
	/**
	 * Competence year and month, zero-padded to 4 and 2 digits in the header and in every detail
	 * record; validarDados flags either one when it is not positive.
	 */
	private int anoProducao = 0;
	private int mesProducao = 0;
	private String nomeOrgaoOrigem = "";
	private String siglaOrgaoOrigem = "";
	private String cnpjResponsavel = "";
	private String nomeDestino = "";
	/**
	 * Defaults to ESTADUAL; its one-letter sigla is the destination category written near the end
	 * of the header.
	 */
	private OrgaoDestino orgaoDestino = OrgaoDestino.ESTADUAL;
	/**
	 * CNES of the performing establishment, zero-padded to 7 in every 02 and 03 record; the
	 * constructor leaves it unset, so set it before generating detail lines.
	 */
	private String cnesRealizante;
	/**
	 * Professional CNS, space-padded to 15 and written only in individualized (03) records.
	 */
	private String cnsProfissional;
	
	public DadosHeader() {
	}

	public int getAnoProducao() {
		return anoProducao;
	}

	public void setAnoProducao(int anoProducao) {
		this.anoProducao = anoProducao;
	}

	public int getMesProducao() {
		return mesProducao;
	}

	public void setMesProducao(int mesProducao) {
		this.mesProducao = mesProducao;
	}

	public String getNomeOrgaoOrigem() {
		return nomeOrgaoOrigem;
	}

	public void setNomeOrgaoOrigem(String nomeOrgaoOrigem) {
		this.nomeOrgaoOrigem = nomeOrgaoOrigem;
	}

	public String getSiglaOrgaoOrigem() {
		return siglaOrgaoOrigem;
	}

	public void setSiglaOrgaoOrigem(String siglaOrgaoOrigem) {
		this.siglaOrgaoOrigem = siglaOrgaoOrigem;
	}

	public String getCnpjResponsavel() {
		return cnpjResponsavel;
	}

	public void setCnpjResponsavel(String cnpjResponsavel) {
		this.cnpjResponsavel = cnpjResponsavel;
	}

	public String getNomeDestino() {
		return nomeDestino;
	}

	public void setNomeDestino(String nomeDestino) {
		this.nomeDestino = nomeDestino;
	}

	public OrgaoDestino getOrgaoDestino() {
		return orgaoDestino;
	}

	public void setOrgaoDestino(OrgaoDestino orgaoDestino) {
		this.orgaoDestino = orgaoDestino;
	}
	
	public String getCnesRealizante() {
		return cnesRealizante;
	}

	public void setCnesRealizante(String cnesRealizante) {
		this.cnesRealizante = cnesRealizante;
	}
	
	public String getCnsProfissional() {
		return cnsProfissional;
	}

	public void setCnsProfissional(String cnsProfissional) {
		this.cnsProfissional = cnsProfissional;
	}

    // Cabeçalho: 01 #BPA#, competência (ano 4, mês 2), quantidade de registros (6),
    // quantidade de folhas (6), verificador do arquivo (4), nome do órgão de origem (30),
    // sigla do órgão de origem (6), CNPJ do responsável (14), nome do destinatário (40),
    // categoria do destinatário (1), identificação do prestador (10)
    
	StringBuilder linha = new StringBuilder();

	/**
	 * Returns the single header line, ending in a newline. It reads only the list size and each
	 * element's procedure code and quantity, so the result is the same before or after
	 * gerarLinhasExames reorders the list.
	 */
	public String gerarLinha(ArrayList<DadosLinha> linhas) {
        StringBuilder linha = new StringBuilder();
        linha.append("01");
        linha.append("#BPA#");
        linha.append(Funcoes.preencheZero(anoProducao,4)).append(Funcoes.preencheZero(mesProducao,2));
        linha.append(Funcoes.preencheZero(linhas.size(),6));
        
        // Sheet count is the size divided by 99, rounded up: 99 records give 1 sheet, 100 give 2
        // (100 / 99 = 1 with remainder 1), and an empty list gives 0.
        int qtdeFolhas = linhas.size() / LINHAS_POR_FOLHA;
        
        if (linhas.size() % LINHAS_POR_FOLHA > 0) {
            qtdeFolhas++;
        }
        
        linha.append(Funcoes.preencheZero(qtdeFolhas,6));
        
        linha.append(Funcoes.preencheZero(gerarVerificador(linhas),4));
        linha.append(Funcoes.preencheVazio(nomeOrgaoOrigem,30,Funcoes.DIREITA));
        linha.append(Funcoes.preencheVazio(siglaOrgaoOrigem,6,Funcoes.DIREITA));
        // The CNPJ loses '.', ',', '/' and '-' before zero-padding to 14, so a formatted CNPJ
        // keeps only its digits.
        linha.append(Funcoes.preencheZero(StringUtil.limpaString(cnpjResponsavel,new String[] {".",",","/","-"}),14));
        linha.append(Funcoes.preencheVazio(nomeDestino,40,Funcoes.DIREITA));
        linha.append(orgaoDestino.getSigla());
        // Fixed literal prestador identifier, already padded with spaces, followed by the newline
        // that ends the header.
        linha.append("Evtevex     ");
        linha.append("\n");
        return linha.toString();
	}
	
	/**
	 * Collects readable problems instead of throwing, and an empty result means both checks
	 * passed. A null list is accepted here and reported the same way as an empty one.
	 */
	public ArrayList<String> validarDados(ArrayList<DadosLinha> linhas) {
	    ArrayList<String> retorno = new ArrayList<String>();
	    
        if (anoProducao <= 0 || mesProducao <= 0) {
            retorno.add("Ano ou mês de produção incorretos");
        }
	    
	    if (linhas == null || linhas.isEmpty()) {
	        retorno.add("Nenhum procedimento foi adicionado");
	    }
	    
	    return retorno;
	}
	
	/**
	 * Check value: the sum of procedure code plus quantity over all records, reduced modulo 1111
	 * and shifted by 1111, so it lies in 1111..2221 and fits the 4-digit field. For example, codes
	 * 100 and 200 with quantity 1 each sum to 302, which gives 302 + 1111 = 1413. An empty list
	 * gives 1111. The remainder is below 1111, so the int cast loses nothing.
	 */
	private int gerarVerificador(ArrayList<DadosLinha> linhas) {
	    long soma = 0;
	    
	    for (DadosLinha d : linhas) {
	        soma += d.getCodigoProcedimento() + d.getQuantidade();
	    }
	    
	    int resto = (int) (soma % 1111);
	    
	    return resto + 1111;
	}
	
	/**
	 * Sorts the caller's list in place, then stamps sheet and line numbers on each element before
	 * writing, so the caller sees both the new order and the numbers afterwards.
	 */
	public String gerarLinhasExames(ArrayList<DadosLinha> linhas) {
		StringBuilder buf = new StringBuilder();
		
	    Collections.sort(linhas,new Comparator<DadosLinha>() {
            @Override
            public int compare(DadosLinha o1, DadosLinha o2) {
                // Any pair that includes a null element compares as equal, which leaves their
                // relative order to the stable sort.
                if (o1 != null && o2 != null) {
                	String descricao1 = "", descricao2 = "";

                	if(o1.getTipo().getSigla().equals(TipoBPA.INDIVIDUALIZADO.getSigla())) {
                		descricao1 = o1.getCnsPaciente();
                	}

                	if(o2.getTipo().getSigla().equals(TipoBPA.INDIVIDUALIZADO.getSigla())) {
                		descricao2 = o2.getCnsPaciente();
                	}
                	// Filial (3 digits) and requisição (8 digits) are joined and parsed as one
                	// number so that filial sorts first and requisição second. For example, filial
                	// 2 with requisição 15 gives 00200000015, which parses to 200000015.
                	String filreq1 = Funcoes.preencheZero(o1.getFilial(),3) + Funcoes.preencheZero(o1.getRequisicao(),8);
                	String filreq2 = Funcoes.preencheZero(o2.getFilial(),3) + Funcoes.preencheZero(o2.getRequisicao(),8);
                    // ordena por filial/requisição, depois tipo, depois procedimento
                    int resultado = Long.compare(Long.parseLong(filreq1), Long.parseLong(filreq2));
                    if (resultado == 0) {
                        resultado = o1.getTipo().getSigla().compareTo(o2.getTipo().getSigla());
                    }
                    if (resultado == 0) {
                        resultado = new Long(o1.getCodigoProcedimento()).compareTo(new Long(o2.getCodigoProcedimento()));
                    }
                    return resultado;
                }
                return 0;
            }
        });

	    int folha = 1;
	    int sequenciaFolha = 1;
        for (DadosLinha linha : linhas) {
    		linha.setFolha(folha);
            linha.setSequencialFolha(sequenciaFolha++);

            if (sequenciaFolha > LINHAS_POR_FOLHA) {
                folha++;
                sequenciaFolha = 1;
            }
        }

        // Only the two known tipo siglas produce output. An element that matches neither still
        // took a sheet position above but writes nothing here.
        for (DadosLinha linha : linhas) {
			if(linha.getTipo().getSigla().equals(TipoBPA.CONSOLIDADO.getSigla())) {
				buf.append(geraLinhaConsolidada(linha));
			} else if(linha.getTipo().getSigla().equals(TipoBPA.INDIVIDUALIZADO.getSigla())) {
				buf.append(geraLinhaIndividualizada(linha));
			}
		}
        return(buf.toString());
	}

	/**
	 * Writes one 02 record. The header supplies CNES and competence, the element supplies the
	 * remaining fields, and the origin sigla is the last field before the newline.
	 */
	private String geraLinhaConsolidada(DadosLinha linha) {
		StringBuilder buf = new StringBuilder();
		
		buf.append("02");//Identificação do Tipo de Registro
		buf.append(Funcoes.preencheZero(cnesRealizante,7));//Identificação do Estabelecimento de Saúde CNES
		buf.append(Funcoes.preencheZero(anoProducao,4)).append(Funcoes.preencheZero(mesProducao,2));//Competência
		buf.append(Funcoes.preencheVazio(linha.getCodigoCBO(),6,Funcoes.DIREITA));//CBO
		buf.append(Funcoes.preencheZero(linha.getFolha(),3));//Folha
		buf.append(Funcoes.preencheZero(linha.getSequencialFolha(),2));//Linha
		buf.append(Funcoes.preencheZero(linha.getCodigoProcedimento(),10));//Procedimento
		buf.append(Funcoes.preencheZero(linha.getIdade(),3));//Idade
		buf.append(Funcoes.preencheZero(linha.getQuantidade(),6));//Quantidade Produzida
		buf.append(linha.getOrigemInformacoes().getSigla());//Origem da Informação
		buf.append("\n");
		
		return(buf.toString());
	}

	/**
	 * Writes one 03 record. Optional values follow one pattern: present values are cleaned and
	 * then padded or cut to width, and absent values become fixed-width blanks or a default, so
	 * every field keeps its position whatever is missing.
	 */
	private String geraLinhaIndividualizada(DadosLinha linha) {
		StringBuilder buf = new StringBuilder();
		
		buf.append("03");//Identificação do Tipo de Registro
		buf.append(Funcoes.preencheZero(cnesRealizante,7));//Identificação do Estabelecimento de Saúde CNES
		buf.append(Funcoes.preencheZero(anoProducao,4)).append(Funcoes.preencheZero(mesProducao,2));//Competência
		buf.append(Funcoes.preencheVazio(cnsProfissional,15,Funcoes.DIREITA));//CNS do Profissional
		buf.append(Funcoes.preencheVazio(linha.getCodigoCBO(),6,Funcoes.DIREITA));//CBO
		buf.append(Funcoes.preencheVazio(linha.getDataAtendimento() != null ? Funcoes.formataData("yyyyMMdd", linha.getDataAtendimento()) : "",8,Funcoes.DIREITA));//Data do Atendimento
		buf.append(Funcoes.preencheZero(linha.getFolha(),3));//Folha
		buf.append(Funcoes.preencheZero(linha.getSequencialFolha(),2));//Linha
		buf.append(Funcoes.preencheZero(linha.getCodigoProcedimento(),10));//Procedimento
		buf.append(Funcoes.preencheVazio(!Funcoes.textoVazio(linha.getCnsPaciente())?linha.getCnsPaciente():"",15,Funcoes.DIREITA));//CNS do Paciente
		// getSexoPaciente substitutes F when no sex was set, so an unset value never reaches this
		// field as null.
		buf.append(linha.getSexoPaciente());//Sexo do Paciente
		buf.append(Funcoes.preencheVazio(!Funcoes.textoVazio(linha.getIbgeCidadePaciente())?linha.getIbgeCidadePaciente():"",6,Funcoes.DIREITA));//Código IBGE Cidade
		buf.append(Funcoes.preencheVazio(!Funcoes.textoVazio(linha.getCid10())?StringUtil.limpaString(linha.getCid10(),new String[]{".","-"}):"",4,Funcoes.DIREITA));//CID10
		// Ages outside 0..130 are written as 000 instead of being padded.
		buf.append(linha.getIdade() >= 0 && linha.getIdade() <= 130 ? Funcoes.preencheZero(linha.getIdade(),3) : "000");//Idade
		buf.append(Funcoes.preencheZero(linha.getQuantidade(),6));//Quantidade Produzida
		buf.append(Funcoes.preencheZero(!Funcoes.textoVazio(linha.getCaraterAtendimento())?linha.getCaraterAtendimento():"",2));//Carater de Atendimento
		buf.append(Funcoes.preencheVazio(!Funcoes.textoVazio(linha.getAutorizacaoEstabelecimento())?linha.getAutorizacaoEstabelecimento():"",13,Funcoes.DIREITA));
		buf.append(linha.getOrigemInformacoes().getSigla());//Origem da Informação
		// Names longer than 30 characters are cut to 30 and shorter ones are padded to 30.
		// DadosLinha starts the name as an empty string, so an unset name yields a blank field.
		buf.append(linha.getNomePaciente().length() > 30 ? linha.getNomePaciente().substring(0,30) : Funcoes.preencheVazio(linha.getNomePaciente(),30,Funcoes.DIREITA));//Nome do Paciente
		// A missing birth date becomes 8 spaces so that the later fields keep their positions.
		buf.append(linha.getDataNascimentoPaciente() != null ? Funcoes.formataData("yyyyMMdd", linha.getDataNascimentoPaciente()) : "        ");//Data de Nascimento
		buf.append(linha.getRacaPaciente().getSigla());//Raça/Cor do Paciente
		// Etnia is written only when the race sigla is the indigenous one; every other race gets 4
		// spaces, whatever etniaPaciente holds.
		buf.append(!linha.getRacaPaciente().getSigla().equals(Raca.INDIGENA.getSigla()) ? "    " : Funcoes.preencheZero(linha.getEtniaPaciente(),4));//Etnia
		// A nacionalidade at or below zero, including DadosLinha's -1 default, is written as 010.
		buf.append(linha.getNacionalidadePaciente() > 0 ? Funcoes.preencheZero(linha.getNacionalidadePaciente(),3) : "010");//Nacionalidade
		// This field and the next three treat values at or below zero, such as the -1 defaults, as
		// absent and write spaces of the field's width.
		buf.append(linha.getCodigoServico() > 0 ? Funcoes.preencheZero(linha.getCodigoServico(),3) : "   ");//Código de Serviço
		buf.append(linha.getClassificacaoServico() > 0 ? Funcoes.preencheZero(linha.getClassificacaoServico(),3) : "   ");//Classificação de Serviço
		buf.append(linha.getSequenciaEquipe() > 0 ? Funcoes.preencheZero(linha.getSequenciaEquipe(),8) : "        ");//Sequencial Equipe
		buf.append(linha.getCodigoAreaEquipe() > 0 ? Funcoes.preencheZero(linha.getCodigoAreaEquipe(),4) : "    ");//Código da Área da Equipe
		// When present, CNPJ OPM and, on the next line, CEP are stripped of punctuation and
		// written without further padding; only the absent case is padded, to 14 and 8.
		buf.append(!Funcoes.textoVazio(linha.getCnpjOPM())?StringUtil.limpaString(linha.getCnpjOPM(),new String[]{".",",","/","-"}):Funcoes.preencheVazio("",14,Funcoes.DIREITA));//CNPJ OPM
		buf.append(!Funcoes.textoVazio(linha.getCepPaciente())?StringUtil.limpaString(linha.getCepPaciente(),new String[]{".","-"}):Funcoes.preencheVazio("",8,Funcoes.DIREITA));//CEP
		buf.append(!Funcoes.textoVazio(linha.getLogradouroPaciente())?Funcoes.preencheZero(linha.getLogradouroPaciente(),3):Funcoes.preencheVazio("",3,Funcoes.DIREITA));//Logradouro
		buf.append(!Funcoes.textoVazio(linha.getEnderecoPaciente())?(linha.getEnderecoPaciente().length() > 30 ? linha.getEnderecoPaciente().substring(0,30) : Funcoes.preencheVazio(linha.getEnderecoPaciente(),30,Funcoes.DIREITA)):Funcoes.preencheVazio("",30,Funcoes.DIREITA));//Endereço
		buf.append(!Funcoes.textoVazio(linha.getComplementoPaciente())?(linha.getComplementoPaciente().length() > 10 ? linha.getComplementoPaciente().substring(0,10) : Funcoes.preencheVazio(linha.getComplementoPaciente(), 10, Funcoes.DIREITA)):Funcoes.preencheVazio("",10,Funcoes.DIREITA));//Complemento
		// A missing house number becomes the literal SN/00, which fills all 5 positions on its
		// own.
		buf.append(!Funcoes.textoVazio(linha.getNumeroPaciente())?Funcoes.preencheVazio(linha.getNumeroPaciente(),5,Funcoes.DIREITA):"SN/00");//Número
		buf.append(!Funcoes.textoVazio(linha.getBairroPaciente())?(linha.getBairroPaciente().length() > 30 ? linha.getBairroPaciente().substring(0,30) : Funcoes.preencheVazio(linha.getBairroPaciente(),30,Funcoes.DIREITA)):Funcoes.preencheVazio("",30,Funcoes.DIREITA));//Bairro
		// The telephone loses '.', '-', parentheses and spaces, is cut to 11 characters, then
		// zero-padded to 11. For example, (11) 2345-6789 becomes 1123456789 and then 01123456789.
		buf.append(!Funcoes.textoVazio(linha.getTelefonePaciente())?Funcoes.preencheZero(Funcoes.cortaString(StringUtil.limpaString(linha.getTelefonePaciente(),new String[]{".","-","(",")"," "}),11),11):Funcoes.preencheVazio("",11,Funcoes.DIREITA));//Telefone
		buf.append(!Funcoes.textoVazio(linha.getEmailPaciente())?(linha.getEmailPaciente().length() > 40 ? linha.getEmailPaciente().substring(0,40) : Funcoes.preencheVazio(linha.getEmailPaciente(),40,Funcoes.DIREITA)):Funcoes.preencheVazio("",40,Funcoes.DIREITA));//Email
		// A team national identification at or below zero writes 10 spaces.
		buf.append(linha.getIdentificaoNacionalEquipe() > 0 ? Funcoes.preencheZero(linha.getIdentificaoNacionalEquipe(),10) : "          ");//Identificação Nacional da Equipe
        buf.append("\n");
		
		return(buf.toString());
	}
	
}

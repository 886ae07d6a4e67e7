package evtevex.service.relatorio.recepcao;

import evtevex.laboratorio.relatorios.recepcao.RelatorioRequisicoes;
import evtevex.model.dao.relatorio.recepcao.RelatorioRequisicoesDao;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.sql.Statement;

import org.postgresql.util.PGInterval;

/**
 * Static helpers that turn a report type into SQL column fragments, access module codes and
 * interval conversions, plus a few instance methods that delegate to the DAO. Interval math here
 * treats a month as 30 days and a year as 12 such months.
 */
public class RelatorioRequisicoesService {
	
	private RelatorioRequisicoesDao dao = new RelatorioRequisicoesDao();
	
	/**
	 * Static, so one value is shared by every instance and thread. setComboCampoData changes what
	 * all the getCampo* methods return for TIPO_COLETADAS. Starts empty, which sends those methods
	 * to their non-"Coleta" branch.
	 */
	private static String campoData = "";
	private static String TIPO_CAMPODATA_COLETA = "Coleta";
        
        //TIPOS DE ORDEM DO RELATÓRIO
        private static String ordem[] = {"Código","Data + Hora","Nome Paciente","Convênio","Médico","Estação","Usuário","Setor","Filial + Requisição","Estação + Usuário","Cod.Paciente","Req. + Adição"};
        
        //CONSTANTES PARA REPRESENTAR OS INTERVALOS     
        private static final long SEG_MINUTO = 60;
        private static final long SEG_HORA = SEG_MINUTO * 60;
        private static final long SEG_DIA = SEG_HORA * 24;
        /**
         * 30 days, so SEG_ANO is 360 days (31,104,000 seconds), not a calendar year.
         */
        private static final long SEG_MES = SEG_DIA * 30;
        private static final long SEG_ANO = SEG_MES * 12;
        
    
	  //TIPOS DE RELATÓRIOS
        public static final int TIPO_ABERTAS 		    = 1;
        public static final int TIPO_A_COLETAR 		    = 2;
        public static final int TIPO_SEM_MATERIAL 	    = 3;
        public static final int TIPO_COLETADAS 		    = 4;
        public static final int TIPO_ENTREGUES 		    = 5;
        public static final int TIPO_AGRUPADO_MEDICO 	    = 6;
        public static final int TIPO_AGRUPADO_CONVENIO      = 7;
        public static final int TIPO_IMPRESSAS 		    = 8;
        public static final int TIPO_AVISAR_PACIENTE 	    = 9;
        public static final int TIPO_AGRUPADO_USUARIO       = 10;
        public static final int TIPO_RECOLETA 		    = 11;
        public static final int TIPO_NAO_TRIADOS 	    = 12;
        public static final int TIPO_AGRUPADO_PACIENTE      = 13;
        public static final int TIPO_REPETICAO		    = 14;
        public static final int TIPO_EXCLUIDAS              = 15;
        public static final int TIPO_AUDITORIA_DE_PRODUCAO  = 16;
        public static final int TIPO_CONFERIR_DIGITADA      = 17;
        public static final int TIPO_CONFERIDA              = 18;
        public static final int TIPO_TRANSPORTE             = 19;
        
        
        /**
         * Descrevendo os diferentes tipos de permissões em específico para cada tipo de relatório.
         * Quando se exige que as permissões tem certo grau de detalhasmento tem como necessidade a implementação de cada uma delas.
         * 
         * @param tipoRelatorio
         * @return código do módulo de acesso
         */
        public static long getModuloAcesso(int tipoRelatorio) {
		// Long.parseLong drops the leading zero, so "0821100100" yields 821100100. Any type
		// without a branch, including values outside 1..19, falls to the final default code.
		if( tipoRelatorio == TIPO_ABERTAS) {
			return Long.parseLong( "0821100100" );
		}
		else if(tipoRelatorio == TIPO_A_COLETAR) {
			return Long.parseLong( "0821300100" );
		}
		else if(tipoRelatorio == TIPO_SEM_MATERIAL) {
			return Long.parseLong( "0821500100" );
		}
		else if(tipoRelatorio == TIPO_COLETADAS) {
			return Long.parseLong( "0821700100" );
                }
                else if(tipoRelatorio == TIPO_AGRUPADO_CONVENIO) {
                        return Long.parseLong("0822500100");
                }
                else if(tipoRelatorio == TIPO_AGRUPADO_MEDICO) {
                        return Long.parseLong("0822400100");
                }
                else if(tipoRelatorio == TIPO_IMPRESSAS) {
                        return Long.parseLong("0822600100");
                }
                else if(tipoRelatorio == TIPO_ENTREGUES) {
                        return Long.parseLong("0821900100");
                }   
                else if(tipoRelatorio == TIPO_AGRUPADO_USUARIO) {
                        return Long.parseLong("0822800100");
                }
                else if(tipoRelatorio == TIPO_RECOLETA) {
                        return Long.parseLong("0823000100");
                }
                else if(tipoRelatorio == TIPO_REPETICAO) {
                        return Long.parseLong("0823100100");
                }
                else if(tipoRelatorio == TIPO_NAO_TRIADOS){
                        return Long.parseLong("0890100100");
                }
                else if(tipoRelatorio == TIPO_AGRUPADO_PACIENTE){
                        return Long.parseLong("0822900100");
                }
                 else if(tipoRelatorio == TIPO_EXCLUIDAS){
                        return Long.parseLong("0823200100");
                }
                 else if(tipoRelatorio == TIPO_AUDITORIA_DE_PRODUCAO){
                        return Long.parseLong("0822600300");
                }
                 else if(tipoRelatorio == TIPO_CONFERIR_DIGITADA){
                        return Long.parseLong("0823400100");
                }
                 else if(tipoRelatorio == TIPO_CONFERIDA){
                        return Long.parseLong("0823600100");
                }
                 else if(tipoRelatorio == TIPO_TRANSPORTE){
                        return Long.parseLong("0823800100");
                }
                else{
                	return Long.parseLong( "0822700100" );
                }         
	}
	
	/**
	 * Same branching as getModuloAcesso but returns the configure codes. A literal written with or
	 * without a leading zero parses to the same long. Types with no branch get the default code.
	 */
	public static long getModuloConfigurar(int tipoRelatorio) {
		if( tipoRelatorio == TIPO_ABERTAS) {
			return Long.parseLong( "0821100101" );
		}
		else if(tipoRelatorio == TIPO_A_COLETAR) {
			return Long.parseLong( "0821300101" );
		}
		else if(tipoRelatorio == TIPO_SEM_MATERIAL) {
			return Long.parseLong( "0821500100" );
		}
		else if(tipoRelatorio == TIPO_COLETADAS) {
			return Long.parseLong( "0821700101" );
                }
		else if(tipoRelatorio == TIPO_AGRUPADO_CONVENIO) {
			return Long.parseLong( "0822500101" );
                }
                else if(tipoRelatorio == TIPO_AGRUPADO_MEDICO) {
                    return Long.parseLong("0822400101");
                }
                else if(tipoRelatorio == TIPO_IMPRESSAS) {
                    return Long.parseLong("0822600101");
                }
                else if(tipoRelatorio == TIPO_ENTREGUES) {
                    return Long.parseLong("0821900101");
                }     
                else if(tipoRelatorio == TIPO_AGRUPADO_USUARIO) {
                    return Long.parseLong("0822800101");
                }
                else if(tipoRelatorio == TIPO_RECOLETA) {
                    return Long.parseLong("0823000101");
                }
                else if(tipoRelatorio == TIPO_REPETICAO) {
                    return Long.parseLong("0823100101");
                }
                else if(tipoRelatorio == TIPO_NAO_TRIADOS){
                    return Long.parseLong("890100101");
                 }
                else if(tipoRelatorio == TIPO_AGRUPADO_PACIENTE){
                    return Long.parseLong("822900101");
                }
                 else if(tipoRelatorio == TIPO_EXCLUIDAS){
                    return Long.parseLong("823200101");
                }
                else if(tipoRelatorio == TIPO_AUDITORIA_DE_PRODUCAO){
                    return Long.parseLong("822600301");
                }
                 else if(tipoRelatorio == TIPO_CONFERIDA){
                        return Long.parseLong("0823600101");
                }
                 else if(tipoRelatorio == TIPO_TRANSPORTE){
                        return Long.parseLong("0823800101");
                }
                else {
                	return Long.parseLong( "0822700101" );
                }
	}

        /**
         * Normaliza um intervalo, redistribuindo o total de segundos entre anos, meses, dias, horas e minutos.
         * @param PGInterval intervalo
         * @return PGInterval
         */
        public static PGInterval justificaIntervalo(PGInterval intervalo) {
            // A null interval stays null; getSegundosIntervalo would turn it into zero.
            if( intervalo == null ) {
                    return null;
            }
            //convertendo todo o intervalo para segundos
            long intervaloSegundos = getSegundosIntervalo(intervalo);
            //obtendo os anos
            int anos = (int)(intervaloSegundos / SEG_ANO);
            intervaloSegundos = intervaloSegundos - (anos * SEG_ANO);
            //obtendo os meses
            int meses = (int)(intervaloSegundos / SEG_MES);
            intervaloSegundos = intervaloSegundos - (meses * SEG_MES);
            //obtendo os dias
            int dias = (int)(intervaloSegundos / SEG_DIA);
            intervaloSegundos = intervaloSegundos - (dias * SEG_DIA);
            //obtendo as horas
            int horas = (int)(intervaloSegundos / SEG_HORA);
            intervaloSegundos = intervaloSegundos - (horas * SEG_HORA);
            //obtendo os minutos
            int minutos = (int)(intervaloSegundos / SEG_MINUTO);
            intervaloSegundos = intervaloSegundos - (minutos * SEG_MINUTO);
            return new PGInterval(anos, meses, dias, horas, minutos, intervaloSegundos);
        }
        
        
        /**
         * Formata o intervalo como texto (anos, meses, dias e hh:mm:ss).
         * 
         * @param PGInterval interval */
        public static String intervaloParaString(PGInterval interval) {
            if (interval == null) {
                return "";
            }
            // After justification every field is non-negative, so the > 0 checks below only hide
            // zero parts.
            interval = justificaIntervalo(interval);
            
            StringBuilder buf = new StringBuilder();

            if (interval.getYears() > 0) {
                buf.append(Math.abs(interval.getYears())).append("a, ");
            }

            if (interval.getMonths() > 0) {
                buf.append(Math.abs(interval.getMonths())).append("m, ");
            }

            if (interval.getDays() >0) {
                buf.append(Math.abs(interval.getDays())).append("d, ");
            }
            
            // Hours, minutes and seconds are always written, zero-padded to two digits. Example:
            // 90,061 s gives "1d, 01:01:01".
            buf.append(Funcoes.preencheZero(Math.abs(interval.getHours()), 2)).append(":");
            buf.append(Funcoes.preencheZero(Math.abs(interval.getMinutes()), 2)).append(":");
            buf.append(Funcoes.preencheZero(Math.abs((int)interval.getSeconds()), 2));
            return buf.toString();
        }
        
        /**
         * Descreve Segundos de um Interval.
         * 
         * @param PGInterval
         * @return intervaloSegundos como long */
        public static long getSegundosIntervalo(PGInterval intervalo) {
            if( intervalo == null ) {
                    return 0;
            }
            long intervaloSegundos = 0;
            //obtendo os segundos e acrescentando no total
            intervaloSegundos += (long)intervalo.getSeconds();
            //obtendo e acrescentando os minutos no total multiplicando pela qtde de segundos em 1 minuto
            intervaloSegundos += intervalo.getMinutes() * SEG_MINUTO;
            //obtendo e acrescentando as horas no total multiplicando pela qtde de segundos em 1 hora
            intervaloSegundos += intervalo.getHours() * SEG_HORA;
            //obtendo e acrescentando os dias no total multiplicando pela qtde de segundos em 1 dia
            intervaloSegundos += intervalo.getDays() * SEG_DIA;
            //obtendo e acrescentando os meses no total multiplicando pela qtde de segundos em 1 mes
            intervaloSegundos += intervalo.getMonths() * SEG_MES;
            //obtendo e acrescentando os anos no total multiplicando pela qtde de segundos em 1 anos
            intervaloSegundos += intervalo.getYears() * SEG_ANO;
            //corrigindo valor negativo
            if( intervaloSegundos < 0 ) {
                    intervaloSegundos = 0;
            }
            return intervaloSegundos;
        }
        
        
        /**
         * Some intervalos recebidos como PGInterval.
         * 
         * @param PGInterval intervalo1
         * @param PGInterval intervalo2
         * @return PGInterval */
        public static PGInterval somaIntervalos(PGInterval intervalo1, PGInterval intervalo2) {
            // intervalo2 is normalised first, so when intervalo1 is null the caller gets a fresh,
            // normalised copy, or null if both are null.
            intervalo2 = justificaIntervalo(intervalo2);
            if( intervalo1 == null ) {
                return intervalo2;
            }
            else if( intervalo2 != null ) {
                // intervalo1 is modified in place, and a caller holding it sees the raw field
                // sums. Fields are summed by absolute value, so signs are ignored. The final
                // justification carries overflow, e.g. 50 + 20 minutes becomes 1 hour 10 minutes.
                intervalo1.setYears((Math.abs(intervalo1.getYears()) + Math.abs(intervalo2.getYears())));
                intervalo1.setMonths((Math.abs(intervalo1.getMonths()) + Math.abs(intervalo2.getMonths())));
                intervalo1.setDays((Math.abs(intervalo1.getDays()) + Math.abs(intervalo2.getDays())));
                intervalo1.setHours((Math.abs(intervalo1.getHours()) + Math.abs(intervalo2.getHours())));
                intervalo1.setMinutes((Math.abs(intervalo1.getMinutes()) + Math.abs(intervalo2.getMinutes())));
                // Fractional seconds on both sides are dropped by the int cast.
                intervalo1.setSeconds((Math.abs((int)intervalo1.getSeconds()) + Math.abs((int)intervalo2.getSeconds())));

                return justificaIntervalo(intervalo1);
            }
            return null;
        }
        
        /**
         * Obter Media de um Intervalo.
         * 
         * @param PGInterval intervalo
         * @param QtdeExames
         * @return media
         * @throws SQLException */
        public static PGInterval getMediaIntervalo(PGInterval intervalo, int qtdeExames) throws SQLException{
            if( intervalo == null ) {
                return null;
            }
            long intervaloSegundos = getSegundosIntervalo(intervalo);

            // qtdeExames must not be 0: long division by zero throws ArithmeticException. Integer
            // division truncates, e.g. 100 s over 3 exams gives 33 s. The result is left as
            // seconds only and is not justified.
            intervaloSegundos = intervaloSegundos / qtdeExames;
            return new PGInterval(0, 0, 0, 0, 0, intervaloSegundos);
        }
        
        /**
         * Obter a média em minutos de um Intervalo.
         * 
         * @param PGInterval intervalo
         * @param QtdeExames
         * @return intervaloSegundos
         * @throws SQLException */
        public static long getMediaIntervaloMinutos(PGInterval intervalo, int qtdeExames) throws SQLException{
            if( intervalo == null ) {
                return 0;
            }
            long intervaloSegundos = getMinutosIntervalo(intervalo);

            // The value is in minutes, not seconds, and is truncated. qtdeExames of 0 throws
            // ArithmeticException.
            intervaloSegundos = intervaloSegundos / qtdeExames;
            return intervaloSegundos;
        }
        
        /**
         * Retorna o campo usado na ordenação por data conforme o tipo de relatório.
         * 
         * @param tipoRelatorio
         * @param campoDataImpresso
         * @return */
        public static String getCampoOrdemData(int tipoRelatorio, int campoDataImpresso) {
            String retorno;
		// Returns a raw SQL fragment that uses the aliases a (requisition) and b (exam). The
		// default returns two comma-separated columns, so it only fits where a column list is
		// allowed.
		switch (tipoRelatorio) {
			case TIPO_ENTREGUES :
				retorno =  "b.exr_dataentreguerst" ;
				break;
			case TIPO_COLETADAS :
				// Depends on setComboCampoData having been called before this query is built. If
				// campoData was set to null, this equals call throws NullPointerException.
				if(getComboCampoData().equals(TIPO_CAMPODATA_COLETA))
					retorno = "b.exr_datamaterial" ;
				else
					retorno = "a.req_data" ;
				break;
			case TIPO_IMPRESSAS :
				retorno = RelatorioRequisicoes.getCampoImpressoPor(campoDataImpresso);
				break;
			case TIPO_EXCLUIDAS :
				retorno = "a.req_dataexcluida";
				break;
			case TIPO_CONFERIDA :  
				retorno = "b.exr_dataassina";
				break;
			default:
				retorno = "a.req_data, a.req_hora" ;
		}
	return retorno;
    }
	/**
	 * Retorna o campo usado no filtro por hora conforme o tipo de relatório.
	 *
	 * @param tipoRelatorio
	 * @param campoDataImpresso
	 * @return
	 */
	public static String getCampoFiltroHora(int tipoRelatorio, int campoDataImpresso) {
            String retorno;
		switch (tipoRelatorio) {
			case TIPO_COLETADAS :
				if(getComboCampoData().equals(TIPO_CAMPODATA_COLETA))
					retorno = "cast(b.exr_datamaterial as time)" ;
				else
					retorno = "a.req_hora" ;
				break;
			case TIPO_IMPRESSAS :
				// The printed-date column depends on campoDataImpresso. It is cast to time so it
				// compares against the same hour range as a.req_hora.
				retorno = "cast(" .concat (RelatorioRequisicoes.getCampoImpressoPor(campoDataImpresso)) .concat (" as time)");
				break;
			case TIPO_ENTREGUES :
				retorno = "cast(b.exr_dataentreguerst as time)" ;
				break;
			case TIPO_RECOLETA :
				retorno = "cast(b.exr_datarecoleta as time)" ;
				break;
			case TIPO_EXCLUIDAS :
				retorno = "cast(a.req_dataexcluida as time)" ;
				break;
			case TIPO_CONFERIDA :  
				// Truncating to the minute keeps seconds from affecting hour filters on signing
				// time.
				retorno = "date_trunc('minute',cast(b.exr_dataassina as time))";
				break;
			default:
				retorno = "a.req_hora" ;
		}
		return retorno;
	}
	/**
	 * Retorna o campo do usuário responsável conforme o tipo de relatório.
	 *
	 * @param tipoRelatorio
	 * @return
	 */
	public static String getCampoUsuario(int tipoRelatorio) {
            String campo;
            switch (tipoRelatorio) {
                case TIPO_A_COLETAR:
                    // COALESCE falls back to the user who opened the requisition when the stage
                    // user is null. TIPO_EXCLUIDAS and TIPO_TRANSPORTE below have no fallback, so
                    // null rows there match no user.
                    campo = "COALESCE(b.usr_codcoletar, a.usr_codabertura)";
                    break;
                case TIPO_IMPRESSAS:
                    campo = "COALESCE(b.usr_codimpressao, a.usr_codabertura)";
                    break;
                case TIPO_COLETADAS:
                    campo = "COALESCE(b.usr_codmaterial, a.usr_codabertura)";
                    break;
                case TIPO_ENTREGUES:
                    campo = "COALESCE(b.usr_codentrega, a.usr_codabertura)";
                    break;
                case TIPO_RECOLETA:
                    campo = "COALESCE(b.usr_codrecoleta, a.usr_codabertura)";
                    break;
                case TIPO_REPETICAO:
                    campo = "COALESCE(b.usr_codrepeticao, a.usr_codabertura)";
                    break;
                case TIPO_CONFERIR_DIGITADA:
                    campo = "COALESCE(b.usr_coddigitador, a.usr_codabertura)";
                    break;
                case TIPO_CONFERIDA:
                    campo = "COALESCE(b.usr_codassina, a.usr_codabertura)";
                    break;
                case TIPO_EXCLUIDAS:
                    campo = "b.usr_codexcluido";
                    break;
                case TIPO_TRANSPORTE:
                    campo = "b.usr_codtransportesaida";
                    break;
                default:
                    campo = "a.usr_codabertura";
            }
            return campo;
	}
	
	/**
	 * Função que decide qual o campo sera Filtrado Requisicao->req_data ou Body->exr_data
	 *
	 * @param tipoRelatorio
	 * @param campoDataImpresso
	 * @return
	 */
	public static String getCampoFiltroData(int tipoRelatorio, int campoDataImpresso) {
            // Timestamp columns are cast to date so they compare with plain date bounds. The
            // default a.req_data is used without a cast.
            String retorno;
		switch (tipoRelatorio) {
			case TIPO_COLETADAS :
				if(getComboCampoData().equals(TIPO_CAMPODATA_COLETA)){
						retorno = "cast(b.exr_datamaterial as date)" ;
				}else{
						retorno = "cast(b.exr_data as date)" ;
				}
				break;
			case TIPO_ENTREGUES :
				retorno = "cast(b.exr_dataentreguerst as date)" ;
				break;
			case TIPO_IMPRESSAS :
				retorno = "cast(" .concat (RelatorioRequisicoes.getCampoImpressoPor(campoDataImpresso)) .concat (" as date)");
				break;
			case TIPO_RECOLETA :
				retorno = "cast(b.exr_datarecoleta as date)" ;
				break;
			case TIPO_EXCLUIDAS :
				retorno = "cast(a.req_dataexcluida as date)" ;
				break;
			case TIPO_CONFERIR_DIGITADA :
				retorno = "cast(b.exr_datadigita as date)" ;
				break;
			case TIPO_CONFERIDA :
				retorno = "cast(b.exr_dataassina as date)" ;
				break;
			default:
				retorno = "a.req_data" ;
		}
		return retorno;
	}
	
	 /**
     * Pegar Minutos de um Intervalo recebido como parâmetro.
     * 
     * @param PGInterval
     * @return intervaloSegundos */
    public static long getMinutosIntervalo(PGInterval intervalo) {
        if( intervalo == null ) {
                return 0;
        }
        long intervaloSegundos = 0;
        //obtendo e acrescentando os minutos no total
        intervaloSegundos += (long)intervalo.getMinutes();
        //obtendo e acrescentando as horas e multiplicando pela quantidade de minutos em 1 hora
        intervaloSegundos += (long)(intervalo.getHours() * 60);
        //obtendo e acrescentando os dias e multiplicando pela quantidade de minutos em 1 dia
        intervaloSegundos += (long)(intervalo.getDays() * 1440);
        //obtendo e acrescentando os meses e multiplicando pela quantidade de minutos em 1 mes
        intervaloSegundos += (long)(intervalo.getMonths() * 43200);
        //obtendo e acrescentando os anos e multiplicando pela quantidade de minutos em 1 ano
        intervaloSegundos += (long)(intervalo.getYears() * 525600);
        //corrigindo valor negativo
        if( intervaloSegundos < 0 ) {
                intervaloSegundos = 0;
        }
        return intervaloSegundos;
    }


    /**
     * Tratamento do intervalo.
     * 
     * @param PGInterval
     * @return String
     */
    public static String tratarInterval(PGInterval interval) {
        // Prints the raw fields without justification, so negative or overflowing parts show as
        // they are. Returns null on null, whereas intervaloParaString returns "".
        if(interval != null){
            StringBuilder bi = new StringBuilder();
            bi.append(interval.getYears()).append(" Anos, ");
            bi.append(interval.getMonths()).append(" Meses, ");
            bi.append(interval.getDays()).append(" Dias, ");
            bi.append(Funcoes.preencheZero(interval.getHours(), 2)).append(":");
            bi.append(Funcoes.preencheZero(interval.getMinutes(), 2)).append(":");
            bi.append(Funcoes.preencheZero((int)interval.getSeconds(), 2));
            return bi.toString();
        }
        return null;
    }
    
    /**
     * A non-PGInterval value throws ClassCastException. Returns a Long number of minutes, or ""
     * for null, so callers must handle both types.
     */
    public static Object getValorMinutosIntervalo(Object valor) throws SQLException {
        PGInterval interval = ((PGInterval)valor);
        if( interval != null ) {
                return getMinutosIntervalo(interval);
        }
        return "";
    }

    /**
     * Index 11 of ordem is "Req. + Adição". The length check keeps the lookup in bounds if the
     * array changes. Only TIPO_SEM_MATERIAL can return true.
     */
    public static boolean isTipoMaterialOrdemUsuario(int tipoDoRelatorio, String ordmeSelecionada) {
    	return ( tipoDoRelatorio == TIPO_SEM_MATERIAL
    			&& ordem.length==12
    			&& ordem[11].equals(ordmeSelecionada) );
    }

    public static String gravaParametro(String valor, String parametro){
        // Example: gravaParametro("10", "filial") gives "<filial>10</filial>". The value is
        // inserted as is, and a null value becomes the text "null".
        return String.format("<%s>%s</%s>", parametro,valor,parametro);
    }

    public static boolean validaTipoRelatorioProdReq(int tipoRelatorio) {
        // True only for TIPO_AUDITORIA_DE_PRODUCAO and TIPO_ABERTAS.
        return (tipoRelatorio == RelatorioRequisicoesService.TIPO_AUDITORIA_DE_PRODUCAO || tipoRelatorio ==  RelatorioRequisicoesService.TIPO_ABERTAS);
    }

    /**
     * Adicionando as taxas da Requisição.
     * 
     * @param int Filial
     * @param int Requisição
     * @param Statement
     * @return Object Taxas
     */
    public Object adicionaTaxasRequisicao(int filial, int requisicao, Statement st) {
        return dao.buscaTaxasRequisicao(filial, requisicao, st);
    }

    /**
     * Pegando o Layout do Relatório.
     * 
     * @param int tipoRelatorio
     * @param Statement 
     * @return String
     */
    public String getLayoutRelatorio(int tipoRelatorio, Statement st) {
        return dao.getLayoutRelatorio(tipoRelatorio, st);
    }

    
    public static String getComboCampoData() {
		return campoData;
	}

	public void setComboCampoData(String campoData) {
		// An instance setter that writes the shared static field, so it affects every instance.
		RelatorioRequisicoesService.campoData = campoData;
	}
        
        /**
         * Atribuindo a Descrição da espécie de um determinado animal.
         * 
         * @param int codEspecie
         * @param Statement
         * @return String Especie
         */
        public String getDescricaoEspecie(int codEspecie, Statement st, String filial){
            return dao.getDescricaoEspecie(codEspecie, filial, st);
        }
            
        /**
         * Transformando em String a raça.
         * 
         * @param int codRaca
         * @param Statement
         * @return String Descrição
         */
        public String getDescricaoRaca(int codRaca, Statement st, String filial){
            return dao.getDescricaoRaca(codRaca, filial, st);
        }

}

package evtevex.laboratorio.util;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.util.Funcoes;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class FinanceiroUtil {

	/**
	 * A null title, due date or conciliation date returns the title unchanged, with valorTotal not
	 * recalculated.
	 */
	public static AbstractThreadBean atualizaValores(ReceberPagarBean titulo,Date dataConciliacao){
		if (titulo==null || titulo.getDataVencimento()==null || dataConciliacao==null) {
			return titulo;
		}
		
		// Fine, interest and acrescimo apply only after the due date, in this order, because
		// calculaJuros may read the valorMulta set just before.
		if (dataConciliacao.compareTo(titulo.getDataVencimento())>0){
			titulo = (ReceberPagarBean) calculaMulta(titulo, dataConciliacao);
			titulo = (ReceberPagarBean) calculaJuros(titulo, dataConciliacao);
			titulo = (ReceberPagarBean) calculaAcrescimo(titulo,dataConciliacao);
		}
		
		// The discount is applied whether or not the title is overdue.
		titulo = (ReceberPagarBean) calculaDesconto(titulo);
		
		// Total = valor + multa + juro + acrescimo − desconto + taxa − every tax and withheld
		// value, with nulls counted as zero, rounded half-up to cents. Example: 100 + 2 + 1.50 − 5
		// = 98.50.
		BigDecimal valor = new BigDecimal(0);
		valor = valor.add((titulo.getValor()==null?new BigDecimal(0):new BigDecimal(titulo.getValor())));
		valor = valor.add((titulo.getValorMulta()==null?new BigDecimal(0):new BigDecimal(titulo.getValorMulta())));
		valor = valor.add((titulo.getValorJuro()==null?new BigDecimal(0):new BigDecimal(titulo.getValorJuro())));
		valor = valor.add((titulo.getValorAcrescimo()==null?new BigDecimal(0):new BigDecimal(titulo.getValorAcrescimo())));
		valor = valor.subtract((titulo.getValorDesconto()==null?new BigDecimal(0):new BigDecimal(titulo.getValorDesconto())));
		valor = valor.add((titulo.getTaxa()==null?new BigDecimal(0):new BigDecimal(titulo.getTaxa())));
		valor = valor.subtract((titulo.getIrrfValor()==null?new BigDecimal(0):new BigDecimal(titulo.getIrrfValor())));
		valor = valor.subtract((titulo.getInssValor()==null?new BigDecimal(0):new BigDecimal(titulo.getInssValor())));
		valor = valor.subtract((titulo.getCofinsValor()==null?new BigDecimal(0):new BigDecimal(titulo.getCofinsValor())));
		valor = valor.subtract((titulo.getPisValor()==null?new BigDecimal(0):new BigDecimal(titulo.getPisValor())));
		valor = valor.subtract((titulo.getCsllValor()==null?new BigDecimal(0):new BigDecimal(titulo.getCsllValor())));
		valor = valor.subtract((titulo.getIssRetidoValor()==null?new BigDecimal(0):new BigDecimal(titulo.getIssRetidoValor())));
		valor = valor.subtract((titulo.getInssRetidoValor()==null?new BigDecimal(0):new BigDecimal(titulo.getInssRetidoValor())));
		valor = valor.subtract((titulo.getCofinsRetidoValor()==null?new BigDecimal(0):new BigDecimal(titulo.getCofinsRetidoValor())));
		valor = valor.subtract((titulo.getCsllRetidoValor()==null?new BigDecimal(0):new BigDecimal(titulo.getCsllRetidoValor())));
		valor = valor.subtract((titulo.getIrrfRetidoValor()==null?new BigDecimal(0):new BigDecimal(titulo.getIrrfRetidoValor())));
		valor = valor.subtract((titulo.getPisRetidoValor()==null?new BigDecimal(0):new BigDecimal(titulo.getPisRetidoValor())));
		valor = valor.setScale(2,RoundingMode.HALF_UP);
		
		titulo.setValorTotal(valor.doubleValue());
		
		return titulo;
	}
	
	private static AbstractThreadBean atualizaValores(LancamentoBean titulo,Date dataConciliacao){
		if (titulo==null || titulo.getDataVencimento()==null || dataConciliacao==null) {
			return titulo;
		}
		
		titulo = (LancamentoBean) calculaMulta(titulo, dataConciliacao);
		titulo = (LancamentoBean) calculaJuros(titulo, dataConciliacao);
		titulo = (LancamentoBean) calculaAcrescimo(titulo,dataConciliacao);
		titulo = (LancamentoBean) calculaDesconto(titulo);
		
		BigDecimal valor = new BigDecimal(0);
		valor = valor.add((titulo.getValor()==null?new BigDecimal(0):new BigDecimal(titulo.getValor())));
		valor = valor.add((titulo.getValorMulta()==null?new BigDecimal(0):new BigDecimal(titulo.getValorMulta())));
		valor = valor.add((titulo.getValorJuro()==null?new BigDecimal(0):new BigDecimal(titulo.getValorJuro())));
		valor = valor.add((titulo.getValorAcrescimo()==null?new BigDecimal(0):new BigDecimal(titulo.getValorAcrescimo())));
		valor = valor.subtract((titulo.getValorDesconto()==null?new BigDecimal(0):new BigDecimal(titulo.getValorDesconto())));
		valor = valor.setScale(2,RoundingMode.HALF_UP);
		
		titulo.setValorTotal(valor.doubleValue());
		
		return titulo;
	}
	
	/**
	 * Anything that is not a ReceberPagarBean is cast to LancamentoBean, so any other subtype
	 * throws ClassCastException; null passes through and comes back null.
	 */
	public static AbstractThreadBean calculaMulta(AbstractThreadBean titulo,Date dataConciliacao) {
		if (titulo instanceof ReceberPagarBean){
			return calculaMulta((ReceberPagarBean)titulo, dataConciliacao);
		}else{
			return calculaMulta((LancamentoBean)titulo, dataConciliacao);
		}
	}
	
	private static AbstractThreadBean calculaMulta(ReceberPagarBean titulo,Date dataConciliacao) {
		if (titulo==null || titulo.getDataVencimento()==null) {
			return titulo;
		}
		
		// The fine base is valor net of IRRF, ISS, PIS, COFINS, CSLL and INSS.
		BigDecimal valor = new BigDecimal(0).setScale(4);
		valor = valor.add(titulo.getValor()==null?new BigDecimal(0):new BigDecimal(titulo.getValor()));
		valor = valor.subtract(titulo.getIrrfValor()==null?new BigDecimal(0):new BigDecimal(titulo.getIrrfValor()));
		valor = valor.subtract(titulo.getIssValor()==null?new BigDecimal(0):new BigDecimal(titulo.getIssValor()));
		valor = valor.subtract(titulo.getPisValor()==null?new BigDecimal(0):new BigDecimal(titulo.getPisValor()));
		valor = valor.subtract(titulo.getCofinsValor()==null?new BigDecimal(0):new BigDecimal(titulo.getCofinsValor()));
		valor = valor.subtract(titulo.getCsllValor()==null?new BigDecimal(0):new BigDecimal(titulo.getCsllValor()));
		valor = valor.subtract(titulo.getInssValor()==null?new BigDecimal(0):new BigDecimal(titulo.getInssValor()));
		BigDecimal percMulta = new BigDecimal(0).setScale(4);

		percMulta = percMulta.add(new BigDecimal(titulo.getPercentualMulta()==null?0:titulo.getPercentualMulta()).setScale(4,RoundingMode.HALF_UP));

		int dias = 0;
		if (dataConciliacao!=null){
			dias = Funcoes.daysBetween(titulo.getDataVencimento(), dataConciliacao);
		}
		
		// With no conciliation date the fine is charged regardless of days. Example: base 1000 at
		// 2% gives 20.00.
		if (dias>0 || dataConciliacao==null){
			percMulta = (valor.multiply(percMulta)).divide(new BigDecimal(100).setScale(4),RoundingMode.HALF_UP);
		}else if (dias==0){
			percMulta = new BigDecimal(0.0);
		}
		
		percMulta = percMulta.setScale(2,RoundingMode.HALF_UP);
		
		// A negative fine, from a base pushed below zero by the deductions, is stored as 0.
		if (percMulta.doubleValue()<0){
			titulo.setValorMulta(0.0);
		}else{
			titulo.setValorMulta(percMulta.doubleValue());
		}
		atualizaTotal(titulo);
		return titulo;
	}
	
	private static AbstractThreadBean calculaMulta(LancamentoBean titulo,Date dataConciliacao) {
		// Unlike the ReceberPagarBean version, a missing conciliation date here means no fine, and
		// the base is the gross valor.
		if (titulo==null || titulo.getDataVencimento()==null || dataConciliacao==null) {
			return titulo;
		}
		
		BigDecimal valor = new BigDecimal(0).setScale(4);
		valor = valor.add(titulo.getValor()==null?new BigDecimal(0):new BigDecimal(titulo.getValor()));
		BigDecimal percMulta = new BigDecimal(0).setScale(4);

		percMulta = percMulta.add(new BigDecimal(titulo.getPercentualMulta()==null?0:titulo.getPercentualMulta()).setScale(4,RoundingMode.HALF_UP));

		int dias = 0;
		dias = Funcoes.daysBetween(titulo.getDataVencimento(), dataConciliacao);
		
		if (dias>0){
			percMulta = (valor.multiply(percMulta)).divide(new BigDecimal(100).setScale(4),RoundingMode.HALF_UP);
		}else if (dias==0){
			percMulta = new BigDecimal(0.0);
		}
		
		percMulta = percMulta.setScale(2,RoundingMode.HALF_UP);
		
		if (percMulta.doubleValue()<0){
			titulo.setValorMulta(0.0);
		}else{
			titulo.setValorMulta(percMulta.doubleValue());
		}
		atualizaTotal(titulo);
		return titulo;
	}
	
	public static AbstractThreadBean calculaJuros(AbstractThreadBean titulo, Date dataConciliacao) {
		if (titulo instanceof ReceberPagarBean){
			return calculaJuros((ReceberPagarBean)titulo, dataConciliacao);
		}else{
			return calculaJuros((LancamentoBean)titulo, dataConciliacao);
		}
	}
	
	private static AbstractThreadBean calculaJuros(ReceberPagarBean titulo, Date dataConciliacao) {
		BigDecimal valorJuros = new BigDecimal(0.0);
		
		if (titulo==null || titulo.getDataVencimento()==null || dataConciliacao==null) {
			return titulo;
		}

		BigDecimal valor = new BigDecimal(0.0);
		valor = valor.add(titulo.getValor()==null?new BigDecimal(0.0):new BigDecimal(titulo.getValor()));
		valor = valor.subtract(titulo.getIrrfValor()==null?new BigDecimal(0):new BigDecimal(titulo.getIrrfValor()));
		valor = valor.subtract(titulo.getIssValor()==null?new BigDecimal(0):new BigDecimal(titulo.getIssValor()));
		valor = valor.subtract(titulo.getPisValor()==null?new BigDecimal(0):new BigDecimal(titulo.getPisValor()));
		valor = valor.subtract(titulo.getCofinsValor()==null?new BigDecimal(0):new BigDecimal(titulo.getCofinsValor()));
		valor = valor.subtract(titulo.getCsllValor()==null?new BigDecimal(0):new BigDecimal(titulo.getCsllValor()));
		valor = valor.subtract(titulo.getInssValor()==null?new BigDecimal(0):new BigDecimal(titulo.getInssValor()));
		
		BigDecimal valorMulta = new BigDecimal(0.0);
		valorMulta = valorMulta.add(titulo.getValorMulta()==null?new BigDecimal(0.0):new BigDecimal(titulo.getValorMulta()));

		BigDecimal perc = new BigDecimal(0.0);
		perc = perc.add(titulo.getPercentualJuro()==null?new BigDecimal(0.0):new BigDecimal(titulo.getPercentualJuro()));

		String tipoJuro="";
		tipoJuro = titulo.getTipoJuro()==null?"":titulo.getTipoJuro();
		// Type "V" computes nothing here: only the percentage is cleared, and any valorJuro
		// already on the title is kept.
		if (tipoJuro.equalsIgnoreCase("V")){
			titulo.setPercentualJuro(0.0);
		}else{
			// Before the due date the interest is zeroed and the method returns early, without
			// calling atualizaTotal.
			if (dataConciliacao.before(titulo.getDataVencimento())){
				titulo.setValorJuro(0.0);
				return titulo;
			}

			// The stored fine joins the base only when usarValorMulta is true, so calculaMulta
			// must run before this method.
			if ((titulo.getUsarValorMulta()!=null) && titulo.getUsarValorMulta()){
				valor = valor.add(titulo.getValorMulta()==null?new BigDecimal(0.0):new BigDecimal(titulo.getValorMulta()));
			}
			
			Double periodo = getPeriodoCalculoJuro(titulo, dataConciliacao);
			
			// Compound interest factor (1 + perc/100)^periodo − 1, with periodo formatted with the
			// "0.0000" pattern and parsed back first. Example: perc 1 and periodo 2 give 1.01^2 −
			// 1 = 0.0201, so a base of 1000 yields 20.10.
			perc = new BigDecimal(Math.pow(1+perc.doubleValue()/100, Double.parseDouble(Funcoes.limpaDecimal(Funcoes.formataDecimal("0.0000", periodo.doubleValue())))) - 1);

			valorJuros = valor.multiply(perc);
			valorJuros = valorJuros.setScale(2,RoundingMode.HALF_UP);
			titulo.setValorJuro(valorJuros.doubleValue());
		}

		atualizaTotal(titulo);
		return titulo;
	}
	
	private static AbstractThreadBean calculaJuros(LancamentoBean titulo, Date dataConciliacao) {
		BigDecimal valorJuros = new BigDecimal(0.0);
		
		if (titulo==null || titulo.getDataVencimento()==null || dataConciliacao==null) {
			return titulo;
		}

		BigDecimal valor = new BigDecimal(0.0);
		valor = valor.add(titulo.getValor()==null?new BigDecimal(0.0):new BigDecimal(titulo.getValor()));
		
		BigDecimal valorMulta = new BigDecimal(0.0);
		valorMulta = valorMulta.add(titulo.getValorMulta()==null?new BigDecimal(0.0):new BigDecimal(titulo.getValorMulta()));

		BigDecimal perc = new BigDecimal(0.0);
		perc = perc.add(titulo.getPercentualJuro()==null?new BigDecimal(0.0):new BigDecimal(titulo.getPercentualJuro()));

		String tipoJuro="";
		tipoJuro = titulo.getTipoJuro()==null?"":titulo.getTipoJuro();
		if (tipoJuro.equalsIgnoreCase("V")){
			titulo.setPercentualJuro(0.0);
		}else{
			if (dataConciliacao.before(titulo.getDataVencimento())){
				titulo.setValorJuro(0.0);
				return titulo;
			}
			
			if ((titulo.getUsarValorMulta()!=null) && titulo.getUsarValorMulta()){
				valor = valor.add(titulo.getValorMulta()==null?new BigDecimal(0.0):new BigDecimal(titulo.getValorMulta()));
			}
			Double periodo = getPeriodoCalculoJuro(titulo, dataConciliacao);
			
			perc = new BigDecimal(Math.pow(1+perc.doubleValue()/100, Double.parseDouble(Funcoes.limpaDecimal(Funcoes.formataDecimal("0.0000", periodo.doubleValue())))) - 1);

			valorJuros = valor.multiply(perc);
			valorJuros = valorJuros.setScale(2,RoundingMode.HALF_UP);
			titulo.setValorJuro(valorJuros.doubleValue());
		}

		atualizaTotal(titulo);
		return titulo;
	}
	
	/**
	 * The period is in units of tipoJuro: days for "D", months for "M", years for "A". Any other
	 * type leaves 0, which makes the interest factor 0.
	 */
	private static Double getPeriodoCalculoJuro(ReceberPagarBean titulo, Date dataConciliacao) {
		String tipoJuro="";
		tipoJuro = titulo.getTipoJuro()==null?"":titulo.getTipoJuro();
		
		BigDecimal periodo = new BigDecimal(0.0);
		Calendar dataConc = new GregorianCalendar();
		Calendar dataVenc = new GregorianCalendar();
		dataConc.setTime(dataConciliacao);
		dataVenc.setTime(titulo.getDataVencimento());
		
		if (tipoJuro.equalsIgnoreCase("D")){
			periodo = new BigDecimal(Math.abs(Funcoes.daysBetween(titulo.getDataVencimento(), dataConciliacao)));
		}else if (tipoJuro.equalsIgnoreCase("M")){
			// Month gap across years, minus one, so only whole months strictly between the two
			// dates count. Example: due in January and conciliated in March gives 2 − 1 = 1.
			int mesesEntreDatas = dataConc.get(Calendar.MONTH) - dataVenc.get(Calendar.MONTH);
			int anosEntreDatas = dataConc.get(Calendar.YEAR) - dataVenc.get(Calendar.YEAR);

			mesesEntreDatas = mesesEntreDatas + (anosEntreDatas*12);
			mesesEntreDatas = mesesEntreDatas - 1;
			if ((mesesEntreDatas==0) && (dataConc.get(Calendar.MONTH) == dataVenc.get(Calendar.MONTH))){
				Calendar auxCalendar = new GregorianCalendar();
				auxCalendar.setTime(Funcoes.lastDayMonth(dataConciliacao));
				
				periodo = new BigDecimal( dataConc.get(Calendar.DAY_OF_MONTH) - dataVenc.get(Calendar.DAY_OF_MONTH) / auxCalendar.get(Calendar.DAY_OF_MONTH) );
			}else{
				Calendar auxCalendarConc = new GregorianCalendar();
				Calendar auxCalendarVenc = new GregorianCalendar();
				
				auxCalendarConc.setTime(Funcoes.lastDayMonth(dataConciliacao));
				auxCalendarVenc.setTime(Funcoes.lastDayMonth(titulo.getDataVencimento()));
				
				// fractions of the first and last month, kept with 4 decimals
				periodo = new BigDecimal( ((double)auxCalendarVenc.get(Calendar.DAY_OF_MONTH) - (double)dataVenc.get(Calendar.DAY_OF_MONTH)) + 1 );
				// The first month counts from the due day through month end, inclusive. Example:
				// due 10 Jan gives (31 − 10 + 1)/31 = 0.7097.
				periodo = periodo.divide(new BigDecimal((double)auxCalendarVenc.get(Calendar.DAY_OF_MONTH)),4,RoundingMode.HALF_UP);

				periodo = periodo.add(new BigDecimal(mesesEntreDatas));

				// The last month counts the days before the conciliation day. Example: 20 Mar
				// gives 19/31 = 0.6129, so the total is 0.7097 + 1 + 0.6129 = 2.3226, stored as
				// 2.32.
				periodo = periodo.add
					(((new BigDecimal((double)(dataConc.get(Calendar.DAY_OF_MONTH)-1))).divide
						(new BigDecimal((double)(auxCalendarConc.get(Calendar.DAY_OF_MONTH))),4,RoundingMode.HALF_UP)));
			}
		}else if (tipoJuro.equalsIgnoreCase("A")){
			int anosEntreDatas = dataConc.get(Calendar.YEAR) - dataVenc.get(Calendar.YEAR);
			
			// Within one year both endpoints count: (days + 1) over the length of the conciliation
			// year.
			if ((anosEntreDatas==0) && (dataConc.get(Calendar.YEAR) == dataVenc.get(Calendar.YEAR))){
				int qtdeDiasEntreDatas = Funcoes.daysBetween(titulo.getDataVencimento(), dataConciliacao) + 1;
				int qtdeDiasAno = Funcoes.getQtdeDiasAno(dataConciliacao);
				
				periodo = new BigDecimal((double)qtdeDiasEntreDatas).divide(new BigDecimal((double)qtdeDiasAno),4,RoundingMode.HALF_UP);
			}else{
				// Across years the period is the rest of the due year (inclusive) + the whole
				// years in between + the part of the conciliation year elapsed before the
				// conciliation day.
				int qtdeDiasAnoConc = Funcoes.getQtdeDiasAno(dataConciliacao);
				int qtdeDiasAnoVenc = Funcoes.getQtdeDiasAno(titulo.getDataVencimento());

				int qtdeDiasPassadosConc = Funcoes.daysBetween(Funcoes.firstDayYear(dataConciliacao), dataConciliacao);
				int qtdeDiasPassadosVenc = Funcoes.daysBetween(titulo.getDataVencimento(), Funcoes.lastDayYear(titulo.getDataVencimento()));
				
				periodo = new BigDecimal(qtdeDiasPassadosVenc + 1).divide(new BigDecimal((double)qtdeDiasAnoVenc),4,RoundingMode.HALF_UP);
				
				periodo = periodo.add(new BigDecimal(anosEntreDatas-1));

				periodo = periodo.add(new BigDecimal(qtdeDiasPassadosConc).divide(new BigDecimal((double)qtdeDiasAnoConc),4,RoundingMode.HALF_UP));
			}
		}
		
		// The 4-decimal fractions above are cut to 2 decimals here, so the exponent used in
		// calculaJuros has at most two decimals.
		periodo = periodo.setScale(2,RoundingMode.HALF_UP);

		return periodo.doubleValue();
	}
}

/*
 * Represents one named field of a key=value text record and renders it as a single line. A value
 * is attached through setValor, which also stores the owning beans and, by reflection, the
 * matching declared Field of the bean's class. escreveCampo then formats the value according to
 * its TipoDado. It yields an empty string when the field is not part of the requested Padrao or is
 * optional and empty, and it throws the integration exception for a missing mandatory value or a
 * value of the wrong class.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed;

import evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil.Padrao;
import evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil.TipoDado;
import evtevex.model.AbstractThreadBean;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ValidaDoc;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Date;

public class Campo {
	private String nome = null;
	private String nomeAmigavel = null;
	private TipoDado tipo = TipoDado.INDEFINIDO;
	/**
	 * A null array means the field is written for every Padrao; otherwise it is written only for
	 * the listed ones.
	 */
	private Padrao[] padroes = null;
	private Object valor = null;
	private Field field = null;
	private AbstractThreadBean bean = null;
	private AbstractThreadBean beanPai = null;
	private Object[] listaValores = null;
	private boolean isObrigatorio = false;
	
	public Object[] getListaValores() {
    return listaValores;
  }

  public TipoDado getTipo() {
		return tipo;
	}

	public String getNomeAmigavel() {
		return nomeAmigavel;
	}

	public Field getField() {
		return field;
	}

	public Object getValor() {
		return valor;
	}

	public AbstractThreadBean getBean() {
		return bean;
	}

	public AbstractThreadBean getBeanPai() {
		return beanPai;
	}

	public Campo(String nome, TipoDado tipo, Padrao[] padroes, String nomeAmigavel) {
		this.nome = nome;
		this.tipo = tipo;
		this.padroes = padroes;
		this.nomeAmigavel = nomeAmigavel;
	}
	
	public Campo(String nome, TipoDado tipo, Padrao[] padroes, String nomeAmigavel, boolean isObrigatorio) {
    this.nome = nome;
    this.tipo = tipo;
    this.padroes = padroes;
    this.nomeAmigavel = nomeAmigavel;
    this.isObrigatorio = isObrigatorio;
  }

	public Campo(String nome, TipoDado tipo, Padrao[] padroes, String nomeAmigavel, Object[] listaValores) {
	  this.nome = nome;
	  this.tipo = tipo;
	  this.padroes = padroes;
	  this.nomeAmigavel = nomeAmigavel;
	  this.listaValores = listaValores;
  }
	
	public void setValor(Object valor, AbstractThreadBean bean, AbstractThreadBean beanPai, String nomeCampo, boolean isObrigatorio) {
		this.bean = bean;
		this.valor = valor;
		this.beanPai = beanPai;
		this.isObrigatorio = isObrigatorio;
		
		if (bean != null && !Funcoes.textoVazio(nomeCampo)) {
			this.field = getField(bean.getClass(), nomeCampo);
		}
	}
	
	/**
	 * Leaves isObrigatorio as set by the constructor or an earlier call. Like the other overload,
	 * it keeps the previous Field when the bean is null or the field name is empty.
	 */
	public void setValor(Object valor, AbstractThreadBean bean, AbstractThreadBean beanPai, String nomeCampo) {
	  this.bean = bean;
    this.valor = valor;
    this.beanPai = beanPai;
    
    if (bean != null && !Funcoes.textoVazio(nomeCampo)) {
      this.field = getField(bean.getClass(), nomeCampo);
    }
  }

	/**
	 * getDeclaredField searches only the given class, not its superclasses, and any failure to
	 * find or access the field gives null.
	 */
	private Field getField(Class classe, String nomeCampo) {
		if (classe != null) {
			try {
				return classe.getDeclaredField(nomeCampo);
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	@Deprecated
	public String toString() {
		return null;
	}

	public String escreveCampo(Padrao padraoAtual) throws IntegracaoTecnospeedException {
		if (padroes != null && !ArraysUtil.contem(padroes, padraoAtual)) {
			return "";
		}
		
		// Emptiness is judged on the value's text, so a value whose toString is blank counts as
		// missing.
		if (isObrigatorio && (valor == null || Funcoes.textoVazio(valor.toString()))) {
			throw new IntegracaoTecnospeedException("Valor inválida para campo \"" + nome , this);
		} else if (!isObrigatorio && (valor == null || Funcoes.textoVazio(valor.toString()))) {
			return "";
		} else if (tipo == TipoDado.TEXTO) {
			return nome + "=" + valor.toString();
		} else if (tipo == TipoDado.DATA) {
			if (valor instanceof Date) {
				return nome + "=" + Funcoes.formataData("yyyy-MM-dd", (Date) valor);
			} else {
				throw new IntegracaoTecnospeedException("Classe inválida para campo \"" + nome + ". Tipo = \"" + valor.getClass() + "\".", this);
			}
		} else if (tipo == TipoDado.DATA_HORA) {
			if (valor instanceof Date) {
				// The date and time halves are joined with a T and no time-zone part.
				return nome + "=" + Funcoes.formataData("yyyy-MM-dd", (Date) valor) + "T" + Funcoes.formataData("HH:mm:ss", (Date) valor);
			} else {
				throw new IntegracaoTecnospeedException("Classe inválida para campo \"" + nome + ". Tipo = \"" + valor.getClass() + "\".", this);
			}
		} else if (tipo == TipoDado.MONETARIO) {
			if (valor instanceof Integer || valor instanceof Double || valor instanceof BigDecimal) {
				// Every accepted number passes through Double first, so a BigDecimal carries at
				// most double precision here. The pattern asks for two to four decimals with no
				// grouping, and any comma produced by the locale is turned into a point.
				Double aux = Double.valueOf(valor.toString());
				BigDecimal valorAux = new BigDecimal(aux.toString());

				return nome + "=" + Funcoes.formataDecimal("##############0.00##", Double.parseDouble(valorAux.toString())).replace(',', '.');
			} else {
				throw new IntegracaoTecnospeedException("Classe inválida para campo \"" + nome + ". Tipo = \"" + valor.getClass() + "\".", this);
			}
		} else if (tipo == TipoDado.INTEIRO) {
			if (valor instanceof Integer || valor instanceof Double || valor instanceof Long) {
				// A NumberFormatException from parseLong propagates unwrapped rather than as the
				// integration exception.
				return nome + "=" + String.valueOf(Long.parseLong(Funcoes.limpaDecimal(valor.toString())));
			} else {
				throw new IntegracaoTecnospeedException("Classe inválida para campo \"" + nome + ". Tipo = \"" + valor.getClass() + "\".", this);
			}
		} else if (tipo == TipoDado.CEP) {
			if (!Funcoes.isNumeric(Funcoes.limpaDecimal(valor.toString())) || !(valor instanceof Integer || valor instanceof Double || valor instanceof Long || valor instanceof String)) {
				throw new IntegracaoTecnospeedException("Classe inválida para campo \"" + nome + ". Tipo = \"" + valor.getClass() + "\".", this);
			} else {
				String.valueOf(Funcoes.limpaDecimal(valor.toString()));
			}
			
			// Only mandatory values get the length check, and it measures the raw text, so a
			// formatted value such as 12345-678 counts its separator.
			if (isObrigatorio && valor.toString().length() < 8) {
				throw new IntegracaoTecnospeedException("Valor inválida para campo \"" + nome , this);
			}
			
			return nome + "=" + String.valueOf(Funcoes.limpaDecimal(valor.toString()));
		} else if (tipo == TipoDado.INDEFINIDO) {
			// Only mandatory String values are tried, first as CNPJ and then as CPF. A match
			// overwrites this field's tipo for later calls, and any other value, optional ones
			// included, ends in the exception.
			boolean isValidado = false;
			// 7: validação como CNPJ
			if (isObrigatorio && (valor instanceof String) && ValidaDoc.checkDoc(valor.toString(), 7)) {
				isValidado = true;
				tipo = TipoDado.CNPJ;
			} 
			
			if (!isValidado && isObrigatorio && (valor instanceof String) && ValidaDoc.checkDoc(valor.toString(), ValidaDoc.CPF)) {
				isValidado = true;
				tipo = TipoDado.CPF;
			}
			
			if (!isValidado) {
				throw new IntegracaoTecnospeedException("Valor inválido para campo \"" + nome + ". Tipo = \"" + valor.getClass() + "\".", this);
			} else {
				return nome + "=" + valor.toString();
			}
		} else {
			// Every other TipoDado, including CNPJ and CPF, has no output branch and throws.
			throw new IntegracaoTecnospeedException("Tipo inválido para campo \"" + nome + ". Tipo = \"" + valor.getClass() + "\".", this);
		}
	}
}

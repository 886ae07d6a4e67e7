package evtevex.model;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Mapeamento Bean base das tabelas. Guarda os campos alterados pelos setters,
 * usados pelo AbstractThreadDao para montar o update somente com eles.
 */
public abstract class AbstractThreadBean implements Cloneable {

	private Set<Field> camposAlterados = new LinkedHashSet<Field>();

	/**
	 * Converte o Mapeamento Bean no seu Mapeamento VO
	 */
	public abstract AbstractThreadBean toVO();

	/**
	 * Marca o atributo (nome do campo java) como alterado
	 */
	public void addCampoAlterado(String campo) {
		Field f = getCampo(campo);
		if (f != null)
			getCamposAlterados().add(f);
	}

	public Set<Field> getCamposAlterados() {
		if (camposAlterados == null)
			camposAlterados = new LinkedHashSet<Field>();
		return camposAlterados;
	}

	public void clearCamposAlterados() {
		getCamposAlterados().clear();
	}

	private Field getCampo(String nome) {
		for (Class<?> cls = getClass(); cls != null && cls != AbstractThreadBean.class; cls = cls.getSuperclass()) {
			try {
				return cls.getDeclaredField(nome);
			} catch (NoSuchFieldException e) {
				// procura na superclasse
			}
		}
		return null;
	}

	/**
	 * Copia rasa do Bean, com sua propria lista de campos alterados
	 */
	public AbstractThreadBean clonar() {
		try {
			AbstractThreadBean clone = (AbstractThreadBean) super.clone();
			clone.camposAlterados = new LinkedHashSet<Field>(getCamposAlterados());
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Gera a chave do Bean com os valores das chaves primarias, separados por ";",
	 * usada para guardar o objeto na sessao da conexao
	 */
	public String gerarChavePrimaryKeys() throws IllegalArgumentException, IllegalAccessException {
		StringBuilder chave = new StringBuilder();
		for (Field f : getClass().getDeclaredFields()) {
			if (f.isAnnotationPresent(DataBasePrimaryKey.class)) {
				f.setAccessible(true);
				Object valor = f.get(this);
				if (chave.length() > 0)
					chave.append(";");
				if (valor instanceof AbstractThreadBean)
					chave.append(((AbstractThreadBean) valor).gerarChavePrimaryKeys());
				else
					chave.append(String.valueOf(valor));
			}
		}
		return chave.toString();
	}

	/**
	 * Atributo mapeado para a coluna informada, ou null
	 */
	public Field getFieldByColumnName(String coluna) {
		for (Field f : getClass().getDeclaredFields()) {
			if (f.isAnnotationPresent(DataBaseField.class) && f.getAnnotation(DataBaseField.class).value().equalsIgnoreCase(coluna))
				return f;
		}
		return null;
	}

	/**
	 * Coluna da chave primaria principal: a primeira chave que nao e chave estrangeira
	 * (como o AbstractThreadDao usa nas ligacoes); sem ela, a primeira chave.
	 */
	public String getFieldPrimaryKey() {
		Field f = getCampoChavePrincipal();
		return f == null ? null : f.getAnnotation(DataBaseField.class).value();
	}

	/**
	 * Valor da chave primaria principal (ver getFieldPrimaryKey)
	 */
	public Object getValorPrimaryKey() {
		Field f = getCampoChavePrincipal();
		return f == null ? null : getValor(f);
	}

	private Field getCampoChavePrincipal() {
		Field primeira = null;
		for (Field f : getClass().getDeclaredFields()) {
			if (f.isAnnotationPresent(DataBasePrimaryKey.class) && f.isAnnotationPresent(DataBaseField.class)) {
				if (!f.isAnnotationPresent(DataBaseForeignKey.class))
					return f;
				if (primeira == null)
					primeira = f;
			}
		}
		return primeira;
	}

	/**
	 * Indica se alguma chave primaria esta sem valor
	 */
	public boolean isChavesPrimariasNaoPreenchidas() {
		for (Field f : getClass().getDeclaredFields()) {
			if (f.isAnnotationPresent(DataBasePrimaryKey.class) && getValor(f) == null)
				return true;
		}
		return false;
	}

	private Object getValor(Field f) {
		try {
			f.setAccessible(true);
			return f.get(this);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}

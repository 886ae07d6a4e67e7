package evtevex.relatorio.editor.propriedade;

import evtevex.relatorio.editor.item.Imagem;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
*	Classe para atualizar as propriedades dos itens de forma automática
*/
public class PropriedadeUtil
{
	/**
	*	Converte um nome de uma propriedade em um nome de método
	*
	*	@param prefixo prefixo que pode ser 'get' ou 'set'
	*	@param propriedade nome da propriedade
	*	@return nome do método dado uma propriedade
	*/
	public static String getNomeMetodo(String prefixo, String propriedade)
	{
		// Builds the name word by word. A space starts a new capitalised word and every other
		// letter is lowercased, so ("set", "cor da fonte") gives "setCorDaFonte" but "corDaFonte"
		// gives "setCordafonte". Several spaces in a row act as one.
		StringBuffer str = new StringBuffer( prefixo.toLowerCase() );
		boolean upper = true;

		char[] c = propriedade.toCharArray();
		for (int i = 0; i < c.length; i++)
		{
			if (c[i] == ' ')
			{
				upper = true;
			}
			else if (upper)
			{
				str.append(Character.toUpperCase(StringUtil.removerAcento(c[i])));
				upper = false;
			}
			else
			{
				str.append(Character.toLowerCase(StringUtil.removerAcento(c[i])));
			}
		}
		
		return str.toString();
	}

	/**
	*	Seta o valor de uma propriedade de um item
	*
	*	@param item item da propriedade
	*	@param valor valor com o qual deseja-se atualizar o item
	*	@param propriedade nome da propriedade
	*/
	public static void setValor(Object item, Object valor, String propriedade)
	{
		// A null item, value or name is ignored without logging, so a property can never be set to
		// null through this method.
		if (item != null && valor != null && propriedade != null)
		{
			try
			{
				Method metodo = getMetodo(item, "set", propriedade);
				// Only a one-argument method is invoked. If the first method found with that name
				// takes another number of arguments, nothing is set.
				if (metodo != null && metodo.getParameterTypes().length == 1)
				{
					metodo.invoke(item, new Object[] { valor });
				}
			}
			catch (Exception e)
			{
				// Failures are logged and not thrown, so callers cannot tell whether the value was
				// applied.
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "PropriedadeUtil: 63");
			}
		}
	}
	
	/**
	*	Seta o valor de uma propriedade a um grupo de itens
	*
	*	@param itens itens selecionados
	*	@param valor valor com o qual deseja-se atualizar os itens
	*	@param propriedade nome da propriedade
	*/
	public static void setValor(Object[] itens, Object valor, String propriedade)
	{
		// Null elements are skipped by the single-item overload, but a null array throws.
		for (int i = 0; i < itens.length; i++)
		{
			PropriedadeUtil.setValor(itens[i], valor, propriedade);
		}
	}

	/**
	*	Retorna o valor de uma propriedade de um item
	*
	*	@param item item selecionado
	*	@param propriedade propriedade a ser retornada
	*	@return uma referência para a propriedade ou null, caso o objeto
	*	não possua a propriedade passada
	*/
	public static Object getValor(Object item, String propriedade)
	{
		if (item != null && propriedade != null)
		{
			try
			{
				Method metodo = getMetodo(item, "get", propriedade);
				// An Imagem whose "condicao" text is empty reports null without calling the
				// getter.
				if (item instanceof Imagem)
				{
					Imagem img = (Imagem) item;
					if (propriedade.equals("condicao") && Funcoes.textoVazio(img.getCondicao()))
					{
						return null;
					}
				}

				if (metodo == null)
				{
					return null;
				}
				else
				{
					return metodo.invoke(item, new Object[0]);
				}
			}
			catch (Exception e)
			{
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "PropriedadeUtil: 93");
			}
		}
		
		return null;
	}

	/**
	*	Retorna o valor de uma propriedade de um grupo de itens
	*
	*	@param itens itens selecionados
	*	@param propriedade propriedade a ser retornada
	*	@return uma referência para a propriedade ou null, caso os objetos
	*	não possuam o mesmo valor ou não possuam a propriedade
	*/
	public static Object getValor(Object[] itens, String propriedade)
	{
		// Only two non-null values that differ reset the result. A null from a later item is
		// ignored, while a null from the first item makes the whole result null. An empty array
		// gives null.
		Object valor = null;
				
		if (itens.length > 0)
		{
			valor = getValor(itens[0], propriedade);
			
			for (int i = 1; i < itens.length; i++)
			{
				Object tmp = getValor(itens[i], propriedade);
				if (valor != null && tmp != null)
				{
					if (!valor.equals(tmp))
					{
						valor = null;
						return valor;
					}
				}
			}
		}
		
		return valor;
	}

	/**
	*	Retorna as propriedades em comum dos itens
	*
	*	@param itens itens selecionados
	*	@return um vetor contendo todas as propriedades em comum dos itens, sendo na
	*	posição 0 o nome da propriedade e na posição 1 a classe do editor
	*/
	public static Object[] getPropriedadesEmComum(Editavel[] itens)
	{
		// Properties come as a flat array of pairs: the name at an even position, its editor class
		// right after it. An empty array gives an empty result.
		ArrayList prop = new ArrayList();
		
		if (itens.length == 1)
		{
			// A single item's array is sorted in place and returned as is.
			return ordenar(itens[0].getPropriedades());
		}
		else if (itens.length > 1)
		{
			Object[] tmp = itens[0].getPropriedades();
			
			for (int i = 1; i < itens.length; i++)
			{
				tmp = getPropriedadesEmComum(tmp, itens[i].getPropriedades());	
			}

			tmp = ordenar(tmp);

			// Copies complete pairs only, so an unpaired trailing element is dropped.
			for (int i = 0; i <= tmp.length - 2; i += 2)
			{
				prop.add(tmp[i]);
				prop.add(tmp[i + 1]);
			}
		}
		
		return prop.toArray(new Object[prop.size()]);
	}
	
	/**
	* 	Obtem as propriedades em comum dos itens
	*	propsA e propsB
	*/
	private static Object[] getPropriedadesEmComum(Object[] propsA, Object[] propsB)
	{
		// A pair is common only when both the name and the editor class match. The result keeps
		// the order of propsA, and the break keeps one copy per match.
		ArrayList comum = new ArrayList();
		
		for (int i = 0; i <= propsA.length - 2; i += 2)
		{
			for (int j = 0; j <= propsB.length - 2; j += 2)
			{
				if (propsA[i].equals(propsB[j]) && propsA[i + 1].equals(propsB[j + 1]))
				{
					comum.add(propsA[i]);
					comum.add(propsA[i + 1]);
					break;
				}
			}
		}
		
		return comum.toArray(new Object[comum.size()]);
	}

	/**
	*	Ordena um vetor de itens de acordo com os nomes das propriedades
	*	A & B = nome & editor, respectivamente
	*/
	private static Object[] ordenar(Object[] prop)
	{
		// Sorts pairs in place by name, ignoring case, always moving the editor class together
		// with its name. Pairs whose name is not a String are never swapped.
		for (int i = 0; i <= prop.length - 4; i += 2)
		{
			for (int j = i + 2; j <= prop.length - 2; j += 2)
			{
				String nomeI = (prop[i] instanceof String) ? (String)prop[i] : null;
				
				String nomeJ = (prop[j] instanceof String) ? (String)prop[j] : null;
				
				if (nomeI != null && nomeJ != null && nomeI.compareToIgnoreCase(nomeJ) > 0)
				{
					Object o = prop[i];
					prop[i] = prop[j];
					prop[j] = o;
					
					o = prop[i + 1];
					prop[i + 1] = prop[j + 1];
					prop[j + 1] = o;
				}
			}
		}
		
		return prop;
	}
	
	/**
	 * Returns the first public method whose name matches, inherited ones included, regardless of
	 * its parameters. getMethods has no defined order, so with overloads the choice is not fixed.
	 */
	private static Method getMetodo(Object item, String pre, String prop)
	{
		String nome = getNomeMetodo(pre, prop);
		
		Method[] metodos = item.getClass().getMethods();
		for (int i = 0; i < metodos.length; i++)
		{
			if (metodos[i].getName().equals(nome))
			{
				return metodos[i];
			}
		}
		
		return null;
	}
}

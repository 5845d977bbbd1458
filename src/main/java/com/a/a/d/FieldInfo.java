/*
 * Describes one JavaBean property, backed by a field, a getter or a setter, and works out the
 * property's raw class and generic type, using a context class and type when given. Constructors
 * open reflective access on the member. If the declared type is a type variable, they first look
 * it up along the context's superclass chain (findInheritedType), otherwise they substitute it
 * from the context type (resolveType). The resolved type drives getFieldClass and getFieldType,
 * and get and set read or write a bean through the method when present, else the field. Instances
 * sort by order and then by name.
 */
package com.a.a.d;

import com.alibaba.fastjson.util.ParameterizedTypeImpl;
import com.alibaba.fastjson.util.TypeUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.GenericDeclaration;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * 代表一个javabean属性(成员变量或者是一组构成属性的setter+getter方法)
 * 比较顺序为： 优先级（默认为0，优先级的值越小，则优先级越大） -》属性的名称
 */
public class FieldInfo implements Comparable {
  /**
   * Used as the tie-breaker in compareTo and as the toString result.
   */
  private final String name; // 属性的命名

  private final Class<?> declaringClass; // 声明该属性的类
  private final Class<?> fieldClass; // 属性数据类型
  private final Type fieldType; // 数据类型的泛型类型

  private final Method method; // 关联的get或者set方法
  private final Field field; // 关联的字段

  /**
   * Lower values sort first in compareTo; equal orders fall back to comparing names.
   */
  private int order = 0; // 该属性的优先级
  /**
   * Set only by the method-based constructor, when the method takes no parameter.
   */
  private boolean fromGetter = false; // 是否由getter方法构成

  /**
   * Static, so it is shared by every instance: once any setAccessible call throws, makeAccessible
   * skips all later attempts for all properties.
   */
  private static volatile boolean setAccessibleEnabled = true; // 反射访问被拒绝一次后不再尝试

  /**
   * Casts, so comparing against anything that is not a FieldInfo throws ClassCastException.
   */
  @Override
  public int compareTo(Object object) {
    return compareTo((FieldInfo)object);
  }

  /**
   * 构造一个property对象
   *
   * @param name 该属性命名
   * @param declaringClass 类型的定义
   * @param type 属性数据类型
   * @param genericType 数据类型的泛型类型
   * @param field 关联的字段
   * @param order 排序类型
   * @param dummy1 未使用
   */
  public FieldInfo(String name, Class<?> declaringClass, Class<?> type, Type genericType,
      Field field, int order, int dummy1) {
    // Field-only form: the caller supplies the class and generic type directly, no type resolution
    // runs, and method stays null, so get and set go through the field.
    this.name = name;
    this.declaringClass = declaringClass;
    this.fieldClass = type;
    this.fieldType = genericType;

    method = null;
    this.field = field;
    this.order = order;
    if (field != null) {
      makeAccessible(field);
    }
  }

  /**
   * 构造一个property对象
   *
   * @param name 该属性的命名
   * @param method 关联的get或者set方法
   * @param field 定义的属性字段
   * @param context 类型的定义
   * @param contextType 转换的数据类型
   * @param order 排序类型
   * @param dummy1 未使用
   */
  public FieldInfo(String name, Method method, Field field, Class<?> context,
      Type contextType, int order, int dummy1) {
    // Access is opened before the type is read; with both method and field null, the field branch
    // below throws NullPointerException.
    this.name = name;
    this.method = method;
    this.field = field;
    this.order = order;
    if (method != null) {
      makeAccessible(method);
    }
    if (field != null) {
      makeAccessible(field);
    }

    // A method with exactly one parameter is treated as a setter and its parameter type is used;
    // any other arity is treated as a getter and its return type is used.
    Class rawType;
    Type rawGenericType;
    // Using method or field?
    if (method != null) {
      if (method.getParameterTypes().length == 1) { // setter
        rawType = method.getParameterTypes()[0];
        rawGenericType = method.getGenericParameterTypes()[0];
      } else { // getter
        rawType = method.getReturnType();
        rawGenericType = method.getGenericReturnType();
        fromGetter = true;
      }
      declaringClass = method.getDeclaringClass();
    } else { // field
      rawType = field.getType();
      rawGenericType = field.getGenericType();
      declaringClass = field.getDeclaringClass();
    }

    // Only a bare type variable erased to Object goes through the superclass lookup, e.g. class
    // Sub extends Base<String> with Base<T> { T value; } gives fieldClass String and fieldType
    // String, and the constructor returns early.
    Type newgen = null;
    // check if generic type is resolvable; if so, replace
    if (context != null && rawType == Object.class
        && (rawGenericType instanceof TypeVariable<?>)) {
      newgen = findInheritedType(context, (TypeVariable<?>)rawGenericType);
      if (newgen != null) {
        fieldClass = TypeUtils.getClass(newgen);
        fieldType = newgen;
        return;
      }
    }

    // resolveType returns its input unchanged when nothing can be substituted, so the identity
    // check below detects a real substitution.
    newgen = resolveType(context, contextType, rawGenericType);
    // rawType is only replaced when the result is a ParameterizedType or a Class; any other result
    // keeps the erased class while fieldType still takes the new type.
    if (newgen != rawGenericType) {
      if (newgen instanceof ParameterizedType) {
        rawType = TypeUtils.getClass(newgen);
      } else if (newgen instanceof Class<?>) {
        rawType = TypeUtils.getClass(newgen);
      }
    }
    rawGenericType = newgen;
    fieldClass = rawType;
    fieldType = rawGenericType;
  }

  /**
   * Alternate constructor similar to {@link #FieldInfo(String, Method, Field, Class, Type)}
   * except that no context information is passed or handled
   */
  public FieldInfo(String name, Method method, Field field, int order, int dummy1) {
    // Passing null context and contextType makes resolveType a no-op, so the declared types are
    // used as they stand.
    this(name, method, field, null, null, order, dummy1);
  }

  /**
   * 转换缓存的字段来构造
   *
   * @param name 该属性的命名
   * @param method 关联的get或者set方法
   * @param field 定义的属性字段
   * @param context 类型的定义
   * @param contextType 转换的数据类型
   */
  public FieldInfo(String name, Method method, Field field, Class<?> context, Type contextType) {
    // Uses order 0, so these properties sort by name alone among themselves.
    this(name, method, field, context, contextType, 0, 0);
  }

  /**
   * 通过上下文信息解析指定数据类型的实际类型，无法解析时返回原类型
   * （支持泛型数组、类型变量和参数化类型）
   */
  public static Type resolveType(Class<?> context, Type contextType, Type rawType) {
    // Without both context and contextType the declared type is returned unchanged.
    if (context != null && contextType != null) {
      // Generic arrays resolve their component first; e.g. T[] with T resolved to String becomes
      // String[].class, built from a zero-length array's class.
      if (rawType instanceof GenericArrayType) { // 通用
        Type newType = ((GenericArrayType)rawType).getGenericComponentType();
        Type replType = resolveType(context, contextType, newType);
        if (newType != replType) { // 改变的类型
          rawType = Array.newInstance(TypeUtils.getClass(replType), 0).getClass();
        }
      } else if (TypeUtils.isGenericParamType(contextType)) {
        // 如果变量的指定类的泛型类型,改变该变量成为具体化
        if (rawType instanceof TypeVariable<?>) {
          // 尝试改变该变量为具体化的描述
          ParameterizedType paramType = (ParameterizedType)TypeUtils.getGenericParamType(contextType);
          // The type variable is matched by name against the raw class's type parameters; e.g.
          // contextType Result<User> with Result<T> and var T gives index 0 and returns User.
          Class<?> raw = TypeUtils.getClass(paramType);
          TypeVariable<?> var = (TypeVariable<?>)rawType;
          for (int ix = 0, len = raw.getTypeParameters().length; ix < len; ++ix) {
            if (raw.getTypeParameters()[ix].getName().equals(var.getName())) { // 匹配
              rawType = paramType.getActualTypeArguments()[ix];
              return rawType;
            }
          }
        }

        // A type variable with no name match is not a ParameterizedType, so it skips this block
        // and comes back unchanged.
        if (rawType instanceof ParameterizedType) {
          ParameterizedType pt = (ParameterizedType)rawType;
          Type[] args = pt.getActualTypeArguments();
          boolean change = false;
          for (int i = 0, len = args.length; i < len; ++i) {
            Type arg = args[i];
            if (!(arg instanceof TypeVariable<?>)) {
              continue;
            }
            TypeVariable<?> var = (TypeVariable<?>)arg;
            // Each argument that is a type variable is replaced by the context type's argument at
            // the same position as the matching name in context's type parameters; e.g. a List<T>
            // inside Page<T> with contextType Page<Order> becomes List<Order>.
            if (contextType instanceof ParameterizedType) {
              // outer generics defined within?
              ParameterizedType pt2 = (ParameterizedType)contextType;
              for (int ix = 0, len2 = context.getTypeParameters().length; ix < len2; ++ix) {
                if (context.getTypeParameters()[ix].getName().equals(var.getName())) {
                  args[i] = pt2.getActualTypeArguments()[ix];
                  change = true;
                }
              }
            }
          }
          // A new ParameterizedTypeImpl with the same owner and raw type is built only if some
          // argument was replaced, so unchanged input keeps its identity for the caller's !=
          // check.
          if (change) {
            rawType = new ParameterizedTypeImpl(args, pt.getOwnerType(), pt.getRawType());
          }
        }
      }
    }
    return rawType;
  }

  /**
   * 沿父类链查找类型变量在上下文类中对应的实际类型，找不到时返回null
   */
  public static Type findInheritedType(Class<?> contextClass, TypeVariable<?> tvar) {
    // The class or method that declares the variable; only a superclass whose raw type is this
    // declaration can supply the actual argument.
    GenericDeclaration decl = tvar.getGenericDeclaration();

    Type parent;
    // need to loop until we find super-type definition
    while (true) {
      // The loop ends when the chain passes the top class, whose generic superclass is null.
      parent = contextClass.getGenericSuperclass();
      if (parent == null) { // 尽头
        break;
      }
      if (parent instanceof ParameterizedType) { // 具体的参数
        ParameterizedType ptype = (ParameterizedType)parent;
        // Unlike resolveType, the variable is matched by identity rather than by name.
        if (ptype.getRawType() == decl) { // 找到了
          TypeVariable<?>[] vars = decl.getTypeParameters();
          Type[] types = ptype.getActualTypeArguments();
          for (int i = 0; i < vars.length; ++i) {
            if (vars[i] == tvar) {
              return types[i];
            }
          }
          // The declaring superclass was found but the variable is not among its parameters, so
          // the search stops without a result.
          return null;
        }
      }
      // Climbs one level; for a parameterized superclass this takes its raw class, so the next
      // step reads that class's own generic superclass.
      contextClass = TypeUtils.getClass(parent);
      if (parent == null) {
        break;
      }
    }
    return null;
  }

  /*
   * /**********************************************************
   * /* misc Object overirde
   * /**********************************************************
   */

  @Override
  public String toString() {
    return name;
  }

  /*
   * /**********************************************************
   * /* Simple accessors
   * /**********************************************************
   */

  public Class<?> getFieldClass() {
    return fieldClass;
  }

  public Type getFieldType() {
    return fieldType;
  }

  public String getName() {
    return name;
  }

  public String getQualifiedName() {
    // Prefers the method when present, e.g. "pkg.User.getName" for a getter-backed property, else
    // the field, e.g. "pkg.User.name".
    Member m = getMember();
    return m.getDeclaringClass().getName() + "." + m.getName();
  }

  public Member getMember() {
    return (method != null) ? method : field;
  }

  public Method getMethod() {
    return method;
  }

  public Field getField() {
    return field;
  }

  /*
   * /**********************************************************
   * /* Comparison
   * /**********************************************************
   */

  /**
   * 先按优先级排序，再按属性名称排序
   */
  public int compareTo(FieldInfo other) {
    // Orders by order ascending, then by String.compareTo on names, so equal order and name
    // compare as 0.
    if (order < other.order) {
      return -1;
    }
    if (order > other.order) {
      return 1;
    }
    return name.compareTo(other.name);
  }

  /*
   * /**********************************************************
   * /* Other public methods
   * /**********************************************************
   */

  public <T extends Annotation> T getAnnotation(Class<T> annotationType) {
    // The method's annotation wins; the field is consulted only when the method has none or is
    // absent.
    T annotation = null;
    if (method != null) {
      annotation = method.getAnnotation(annotationType);
    }
    if (annotation == null && field != null) {
      annotation = field.getAnnotation(annotationType);
    }
    return annotation;
  }

  public Object get(Object bean) throws IllegalAccessException, InvocationTargetException {
    // The method is invoked with no arguments, so this path expects the method to be a getter.
    if (method != null) {
      return method.invoke(bean);
    } else {
      return field.get(bean);
    }
  }

  public void set(Object bean, Object value)
      throws IllegalAccessException, InvocationTargetException {
    // The method is invoked with the single value argument, so this path expects the method to be
    // a setter.
    if (method != null) {
      method.invoke(bean, value);
    } else {
      field.set(bean, value);
    }
  }

  public void setAccessible(boolean flag) {
    // Opens access on the method when present, otherwise on the field.
    if (method != null) {
      makeAccessible(method);
    } else {
      makeAccessible(field);
    }
  }

  public boolean isFromGetter() {
    return this.fromGetter;
  }

  /**
   * 打开字段或方法的反射访问，被拒绝后不再尝试
   */
  private static void makeAccessible(AccessibleObject obj) {
    // After one failure, no further setAccessible calls are made for any member.
    if (!setAccessibleEnabled) {
      return;
    }
    try {
      obj.setAccessible(true);
    } catch (Throwable error) {
      // Any Throwable, such as a SecurityException, is swallowed; the member keeps its default
      // access and later get or set calls may throw IllegalAccessException.
      setAccessibleEnabled = false;
    }
  }
}

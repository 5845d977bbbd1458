package com.a.a.d;

import java.lang.annotation.Annotation;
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
public class c_2 implements Comparable {
  private final String a; // 属性的命名

  private final Class<?> g_2; // 声明该属性的类
  private final Class<?> e; // 属性数据类型
  private final Type f; // 数据类型的泛型类型

  private final Method b; // 关联的get或者set方法
  private final Field c; // 关联的字段

  private int d = 0; // 该属性的优先级
  private boolean h = false; // 是否由getter方法构成

  @Override
  public int compareTo(Object object) {
    return a((c_2)object);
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
  public c_2(String name, Class<?> declaringClass, Class<?> type, Type genericType,
      Field field, int order, int dummy1) {
    this.a = name;
    this.g_2 = declaringClass;
    this.e = type;
    this.f = genericType;

    b = null;
    this.c = field;
    this.d = order;
    if (field != null) {
      g.a(field);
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
  public c_2(String name, Method method, Field field, Class<?> context,
      Type contextType, int order, int dummy1) {
    this.a = name;
    this.b = method;
    this.c = field;
    this.d = order;
    if (method != null) {
      g.a(method);
    }
    if (field != null) {
      g.a(field);
    }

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
        h = true;
      }
      g_2 = method.getDeclaringClass();
    } else { // field
      rawType = field.getType();
      rawGenericType = field.getGenericType();
      g_2 = field.getDeclaringClass();
    }

    Type newgen = null;
    // check if generic type is resolvable; if so, replace
    if (context != null && rawType == Object.class
        && (rawGenericType instanceof TypeVariable<?>)) {
      newgen = a(context, (TypeVariable<?>)rawGenericType);
      if (newgen != null) {
        e = g.d(newgen);
        f = newgen;
        return;
      }
    }

    newgen = a(context, contextType, rawGenericType);
    if (newgen != rawGenericType) {
      if (newgen instanceof ParameterizedType) {
        rawType = g.d(newgen);
      } else if (newgen instanceof Class<?>) {
        rawType = g.d(newgen);
      }
    }
    rawGenericType = newgen;
    e = rawType;
    f = rawGenericType;
  }

  /**
   * Alternate constructor similar to {@link #c_2(String, Method, Field, Class, Type)}
   * except that no context information is passed or handled
   */
  public c_2(String name, Method method, Field field, int order, int dummy1) {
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
  public c_2(String name, Method method, Field field, Class<?> context, Type contextType) {
    this(name, method, field, context, contextType, 0, 0);
  }

  /**
   * 通过上下文信息解析指定数据类型的实际类型，无法解析时返回原类型
   * （支持泛型数组、类型变量和参数化类型）
   */
  public static Type a(Class<?> context, Type contextType, Type rawType) {
    if (context != null && contextType != null) {
      if (rawType instanceof GenericArrayType) { // 通用
        Type newType = ((GenericArrayType)rawType).getGenericComponentType();
        Type replType = a(context, contextType, newType);
        if (newType != replType) { // 改变的类型
          rawType = Array.newInstance(g.d(replType), 0).getClass();
        }
      } else if (g.a(contextType)) {
        // 如果变量的指定类的泛型类型,改变该变量成为具体化
        if (rawType instanceof TypeVariable<?>) {
          // 尝试改变该变量为具体化的描述
          ParameterizedType paramType = (ParameterizedType)g.b(contextType);
          Class<?> raw = g.d(paramType);
          TypeVariable<?> var = (TypeVariable<?>)rawType;
          for (int ix = 0, len = raw.getTypeParameters().length; ix < len; ++ix) {
            if (raw.getTypeParameters()[ix].getName().equals(var.getName())) { // 匹配
              rawType = paramType.getActualTypeArguments()[ix];
              return rawType;
            }
          }
        }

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
          if (change) {
            rawType = new f(args, pt.getOwnerType(), pt.getRawType());
          }
        }
      }
    }
    return rawType;
  }

  /**
   * 沿父类链查找类型变量在上下文类中对应的实际类型，找不到时返回null
   */
  public static Type a(Class<?> contextClass, TypeVariable<?> tvar) {
    GenericDeclaration decl = tvar.getGenericDeclaration();

    Type parent;
    // need to loop until we find super-type definition
    while (true) {
      parent = contextClass.getGenericSuperclass();
      if (parent == null) { // 尽头
        break;
      }
      if (parent instanceof ParameterizedType) { // 具体的参数
        ParameterizedType ptype = (ParameterizedType)parent;
        if (ptype.getRawType() == decl) { // 找到了
          TypeVariable<?>[] vars = decl.getTypeParameters();
          Type[] types = ptype.getActualTypeArguments();
          for (int i = 0; i < vars.length; ++i) {
            if (vars[i] == tvar) {
              return types[i];
            }
          }
          return null;
        }
      }
      contextClass = g.d(parent);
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
    return a;
  }

  /*
   * /**********************************************************
   * /* Simple accessors
   * /**********************************************************
   */

  public Class<?> a() {
    return e;
  }

  public Type b() {
    return f;
  }

  public String c() {
    return a;
  }

  public String d() {
    Member m = e();
    return m.getDeclaringClass().getName() + "." + m.getName();
  }

  public Member e() {
    return (b != null) ? b : c;
  }

  public Method f() {
    return b;
  }

  public Field g() {
    return c;
  }

  /*
   * /**********************************************************
   * /* Comparison
   * /**********************************************************
   */

  /**
   * 先按优先级排序，再按属性名称排序
   */
  public int a(c_2 other) {
    if (d < other.d) {
      return -1;
    }
    if (d > other.d) {
      return 1;
    }
    return a.compareTo(other.a);
  }

  /*
   * /**********************************************************
   * /* Other public methods
   * /**********************************************************
   */

  public <T extends Annotation> T a(Class<T> annotationType) {
    T annotation = null;
    if (b != null) {
      annotation = b.getAnnotation(annotationType);
    }
    if (annotation == null && c != null) {
      annotation = c.getAnnotation(annotationType);
    }
    return annotation;
  }

  public Object a(Object bean) throws IllegalAccessException, InvocationTargetException {
    if (b != null) {
      return b.invoke(bean);
    } else {
      return c.get(bean);
    }
  }

  public void a(Object bean, Object value)
      throws IllegalAccessException, InvocationTargetException {
    if (b != null) {
      b.invoke(bean, value);
    } else {
      c.set(bean, value);
    }
  }

  public void a(boolean flag) {
    if (b != null) {
      g.a(b);
    } else {
      g.a(c);
    }
  }

  public boolean h() {
    return this.h;
  }
}
